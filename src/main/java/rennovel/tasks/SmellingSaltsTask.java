package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.api.Skill;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.game.Skills;
import net.unethicalite.api.game.Vars;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Smelling salts", priority = 100)
public class SmellingSaltsTask extends BaseTOATask
{
	private final ItemCountTracker settings;
	private static String[] stringConstants;

	private static int[] intConstants;

	private static void initStrings()
	{
		stringConstants = new String[intConstants[7]];
		
		stringConstants[intConstants[0]] = desDecrypt("", "");
		stringConstants[intConstants[1]] = xorDecode("",
		                                               "");
		stringConstants[intConstants[4]] = xorDecode("", "");
		stringConstants[intConstants[5]] = desDecrypt("", "");
		stringConstants[intConstants[6]] = decrypt("",
		                                             "");
	}

	private static String decrypt(String s, String key)
	{
		try
		{
			SecretKeySpec secret_key = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(intConstants[4], secret_key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	private static String desDecrypt(String s, String key)
	{
		try
		{
			SecretKeySpec secret_key = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("").digest(
							key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(intConstants[4], secret_key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	static
	{
		initConstants();
		initStrings();
	}

	private static boolean isZero(int a0)
	{
		return a0 == 0;
	}

	private static boolean isLess(int a0, int a1)
	{
		return a0 < a1;
	}

	@Inject
	protected SmellingSaltsTask(final Client client, ItemCountTracker settings)
	{
		super(client);
		this.settings = settings;
	}

	private static void initConstants()
	{
		// Index 2 is the varbit checked before use, index 3 the strength boost threshold
		intConstants = new int[9];
		intConstants[0] = 0;
		intConstants[1] = 1;
		intConstants[2] = 14344;
		intConstants[3] = 20;
		intConstants[4] = 2;
		intConstants[5] = 3;
		intConstants[6] = 4;
		intConstants[7] = 5;
		intConstants[8] = 8;
	}

	private static boolean isPositive(int a0)
	{
		return a0 > 0;
	}

	@Override
	public boolean run()
	{
		if (isZero(isInValidRegion() ? 1 : 0))
		{
			return intConstants[0] != 0;
		}

		Item saltsAny = Inventory.getFirst(x ->
		                                   {
			                                   int n;
			                                   if (isNonZero(x.getName().contains(stringConstants[intConstants[5]]) ? 1 : 0) && isNonZero(x.getName().contains(stringConstants[intConstants[6]]) ? 1 : 0))
			                                   {
				                                   n = intConstants[1];
			                                   }
			                                   else
			                                   {
				                                   n = intConstants[0];
			                                   }
			                                   return (n & intConstants[1]) != 0;
		                                   });

		if (isNull(saltsAny))
		{
			saltsAny = Inventory.getFirst(x -> x.getName().contains(stringConstants[intConstants[4]]));

			if (isNull(saltsAny))
			{
				return intConstants[0] != 0;
			}
		}

		if (isNonZero(saltsAny.getName().contains(stringConstants[intConstants[0]]) ? 1 : 0) && isLess(settings.getItemCounts().getOrDefault(ConfigKey.SMELLING_SALTS, intConstants[0]), intConstants[1]) && isZero(isOutsideRegions() ? 1 : 0) && isZero(Dehydration.dehydration() ? 1 : 0))
		{
			return intConstants[0] != 0;
		}

		if (isNull(Players.getLocal().getInteracting()))
		{
			return intConstants[0] != 0;
		}

		var buff = Vars.getBit(intConstants[2]);

		if (isPositive(buff))
		{
			return intConstants[0] != 0;
		}
		int realStrengthVsBoosted = Skills.getBoostedLevel(Skill.STRENGTH) - Skills.getLevel(Skill.STRENGTH);

		if (isGreater(realStrengthVsBoosted, intConstants[3]) && (!isNonZero(isOutsideRegions() ? 1 : 0) || isZero(Dehydration.dehydration() ? 1 : 0)))
		{
			return intConstants[0] != 0;
		}
		saltsAny.interact(stringConstants[intConstants[1]]);

		return intConstants[1] != 0;
	}

	private static boolean isNonZero(int a0)
	{
		return a0 != 0;
	}

	private static boolean isGreater(int a0, int a1)
	{
		return a0 > a1;
	}

	// Base64-decodes the input and XORs it with the repeating key
	private static String xorDecode(String s, String key)
	{
		s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] keyChars = key.toCharArray();
		char[] data = s.toCharArray();
		int keyIndex = intConstants[0];

		for ( char c : data )
		{
			sb.append( (char) (c ^ keyChars[keyIndex % keyChars.length]) );
			keyIndex++;
		}
		return String.valueOf(sb);
	}

	private static boolean isNull(Object a0)
	{
		return a0 == null;
	}
}
