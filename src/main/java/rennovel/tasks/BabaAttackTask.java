package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;

@TaskDesc(name = "Attacking baba")
public class BabaAttackTask extends BabaBossBase
{
	private static final String[] STRINGS;

	static
	{
		// Obfuscated string constants, decoded once at class load
		STRINGS = new String[2];
		STRINGS[0] = decryptXor("", "");
		STRINGS[1] = decryptDes("", "");
	}

	@Inject
	protected BabaAttackTask(Client client, TaskContext taskContext, TOAConfig config)
	{
		super(client, taskContext, config);
	}

	@Override
	public boolean isReadyToAttack()
	{
		if (equipmentSetups.redX() == true)
		{
			return false;
		}

		NPC baba = getBaba();

		if (baba == null)
		{
			return false;
		}

		if (baba.getId() == 11780)
		{
			return false;
		}

		NPC matchingNpc = NPCs.getNearest(n ->
		{
			if (n.getName().equals(STRINGS[1]) && n.distanceTo(Players.getLocal()) < 4)
			{
				return true;
			}
			return false;
		});

		if (matchingNpc != null)
		{
			return false;
		}

		prepareAttack(baba, true);

		baba.interact(STRINGS[0]);

		return true;
	}

	private static String decryptXor(String encrypted, String key)
	{
		encrypted = new String(Base64.getDecoder()
				.decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder builder = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = 0;
		for (char c : encrypted.toCharArray())
		{
			builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
		}
		return String.valueOf(builder);
	}

	private static String decryptDes(String encrypted, String key)
	{
		try
		{
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
