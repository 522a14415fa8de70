package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.TileObject;
import net.runelite.api.widgets.Widget;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.widgets.Widgets;

@TaskDesc(
		name = "Claiming Rewards (Outside)",
		priority = Integer.MAX_VALUE,
		blocking = true
)
public class ClaimRewardsTask extends BaseTask2
{
	private static final int widgetGroup;

	private static final int widgetChild;

	private static int[] numbers;

	private static String[] strings;

	private static boolean isLess(int first, int second)
	{
		return first < second;
	}

	private static boolean isNonZero(int value)
	{
		return value != 0;
	}

	private static boolean isNotNull(Object object)
	{
		return object != null;
	}

	private static boolean isZero(int value)
	{
		return value == 0;
	}

	// Decrypts a Base64 string with a key derived from the digest of the given key
	private static String decrypt(String encoded, String key)
	{
		try
		{
			SecretKeySpec secretKeySpec = new SecretKeySpec(
					MessageDigest.getInstance("" +
									"").digest(key.getBytes(StandardCharsets.UTF_8)),
					"");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(numbers[4], secretKeySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			return null;
		}
	}

	private static void initNumbers()
	{
		numbers = new int[9];
		numbers[0] = " ".length();
		numbers[1] = (0x99 ^ 0x88 ^ (0xB ^ 0x4C)) & (0x25 ^ 0x6A ^ (0x43 ^ 0x5A) ^ -" ".length());
		numbers[2] = -(~0x604A & 0x70CF) & (~0xC48 & 0x1FCF);
		numbers[3] = 93 + 106 - 113 + 46 ^ 91 + 32 - -4 + 1;
		numbers[4] = "  ".length();
		numbers[5] = "   ".length();
		numbers[6] = 0 ^ 5;
		numbers[7] = 0x5D ^ 0x2 ^ (0x9C ^ 0xC5);
		numbers[8] = 161 + 14 - 63 + 60 ^ 63 + 76 - 37 + 62;
	}

	private static void initStrings()
	{
		strings = new String[numbers[7]];
		strings[numbers[1]] = decryptDes("", "");
		strings[numbers[0]] = xorDecode("", "");
		strings[numbers[4]] = xorDecode(
				"",
				"");
		strings[numbers[5]] = xorDecode("", "");
		strings[numbers[3]] =
				decrypt("",
						"");
		strings[numbers[6]] = xorDecode("", "");
	}

	// Decodes a Base64 string and XORs it with the repeating key
	private static String xorDecode(String encoded, String key)
	{
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder stringBuilder = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = numbers[1];
		char[] encodedChars = encoded.toCharArray();
		int length = encodedChars.length;
		int index = numbers[1];
		while (isLess(index, length))
		{
			char c = encodedChars[index];
			stringBuilder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
			"".length();
			keyIndex++;
			index++;
			"".length();
			if ("  ".length() <= " ".length()) {
				return null;
			}
		}
		return String.valueOf(stringBuilder);
	}

	private static String decryptDes(String encoded, String key)
	{
		try
		{
			SecretKeySpec secretKeySpec = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("").digest(key
							.getBytes(StandardCharsets.UTF_8)), numbers[8]),
					"DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(numbers[4], secretKeySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			return null;
		}
	}

	static
	{
		initNumbers();
		initStrings();
		widgetGroup = numbers[2];
		widgetChild = numbers[3];
	}

	@Inject
	protected ClaimRewardsTask(Client client, TOAConfig config)
	{
		super(client, config);
	}

	@Override
	public boolean execute()
	{
		String[] names = new String[numbers[0]];
		names[numbers[1]] = strings[numbers[1]];
		TileObject nearest = TileObjects.getNearest(names);
		if (isNotNull(nearest))
		{
			String[] actions = new String[numbers[0]];
			actions[numbers[1]] = strings[numbers[0]];
			if (!isZero(nearest.hasAction(actions) ? 1 : 0))
			{
				Widget widget = Widgets.get(widgetGroup, widgetChild);
				if (isNonZero(Widgets.isVisible(widget) ? 1 : 0))
				{
					Log.info(strings[numbers[4]]);
					widget.interact(strings[numbers[5]]);
					return (numbers[0] != 0);
				}
				Log.info(strings[numbers[3]]);
				nearest.interact(strings[numbers[6]]);
				return (numbers[0] != 0);
			}
		}
		return (numbers[1] != 0);
	}
}
