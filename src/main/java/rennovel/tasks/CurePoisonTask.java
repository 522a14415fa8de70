package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Curing Poison/Venom")
public class CurePoisonTask extends BaseTOATask
{
	private static int[] intConstants;
	private static String[] stringConstants;

	private final SquireRennoVel rennoVel;

	private final ItemCountTracker settings;
	private static void initConstants()
	{
		// Index 2 doubles as Cipher.DECRYPT_MODE, index 7 is the DES key length
		intConstants = new int[8];
		intConstants[0] = 0;
		intConstants[1] = 1;
		intConstants[2] = 2;
		intConstants[3] = 3;
		intConstants[4] = 4;
		intConstants[5] = 5;
		intConstants[6] = 6;
		intConstants[7] = 8;
	}

	@Inject
	protected CurePoisonTask(Client client, SquireRennoVel rennoVel,
									   ItemCountTracker settings)
	{
		super(client);

		this.rennoVel = rennoVel;
		this.settings = settings;
	}

	private static void initStrings()
	{
		stringConstants = new String[intConstants[6]];
		stringConstants[intConstants[0]] = desDecrypt("", "");

		stringConstants[intConstants[1]] = xorDecode("",
		                                               "");
		stringConstants[intConstants[2]] = xorDecode(
				"", "");
		stringConstants[intConstants[3]] = xorDecode(
				"", "");
		stringConstants[intConstants[4]] = decrypt("",
		                                             "");
		stringConstants[intConstants[5]] = desDecrypt("", "");
	}

	static
	{
		initConstants();
		initStrings();
	}

	private static boolean isLess(int a0, int a1)
	{
		return a0 < a1;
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

	private static String desDecrypt(String encrypted, String key)
	{
		try
		{
			SecretKeySpec secretKey = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("").digest(
							key.getBytes(StandardCharsets.UTF_8)), intConstants[7]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(intConstants[2], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private static boolean isZero(int a0)
	{
		return a0 == 0;
	}

	private static String decrypt(String strToDecrypt, String key)
	{
		try
		{
			SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(intConstants[2], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean run()
	{
		if (isNonZero(rennoVel.isActive() ? 1 : 0))
		{
			return intConstants[0] != 0;
		}

		if (isZero(isInValidRegion() ? 1 : 0))
		{
			return intConstants[0] != 0;
		}

		if (isZero(Combat.isPoisoned() ? 1 : 0) && isZero(Combat.isVenomed() ? 1 : 0))
		{
			return intConstants[0] != 0;
		}

		// Skip while standing on a matching object
		if (isNonZero(TileObjects.getAll(
				x ->
				{
					int n;
					if (isZero(x.getName().toLowerCase().contains(stringConstants[intConstants[4]]) ? 1 : 0) && !isNonZero(x.getName().toLowerCase().contains(stringConstants[intConstants[5]]) ? 1 : 0))
					{
						n = intConstants[0];
					}
					else
					{
						n = intConstants[1];
					}
					return (n & intConstants[1]) != 0;
				}).stream().anyMatch(x ->
		                                     x.getWorldLocation().equals(Players.getLocal().getWorldLocation())) ? 1 : 0))
		{
			return intConstants[0] != 0;
		}

		Item potion = Inventory.getFirst(x ->
		                                {
			                                int n;
			                                if (isZero(x.getName().contains(stringConstants[intConstants[1]]) ? 1 : 0) && isZero(x.getName().contains(stringConstants[intConstants[2]]) ? 1 : 0) && !isNonZero(x.getName().contains(stringConstants[intConstants[3]]) ? 1 : 0))
			                                {
				                                n = intConstants[0];
			                                }
			                                else
			                                {
				                                n = intConstants[1];
			                                }
			                                return (n & intConstants[1]) != 0;
		                                });

		if (isNull(potion))
		{
			return intConstants[0] != 0;
		}

		potion.interact(stringConstants[intConstants[0]]);
		return intConstants[0] != 0;
	}

	private static boolean isNonZero(int a0)
	{
		return a0 != 0;
	}

	private static boolean isNull(Object a0)
	{
		return a0 == null;
	}
}
