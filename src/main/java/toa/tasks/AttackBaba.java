package toa.tasks;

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
public class AttackBaba extends BabaTask
{
	@Inject
	protected AttackBaba(Client client, TaskContext ctx, TOAConfig config)
	{
		super(client, ctx, config);
	}

	@Override
	public boolean isFightActive()
	{
		if (GearConfig.redX())
		{
			return false;
		}

		NPC nearestBaba = findNearestBaba();

		if (nearestBaba == null)
		{
			return false;
		}

		if (nearestBaba.getId() == 11780)
		{
			return false;
		}

		NPC nearbyNpc = NPCs.getNearest(npc -> npc.getName().equals(strings[1]) && npc.distanceTo(Players.getLocal()) < 4);
		if (nearbyNpc != null)
		{
			return false;
		}

		interactWithBaba(nearestBaba, true);

		nearestBaba.interact(strings[0]);
		return true;
	}

	// Interaction action (0) and nearby NPC name (1)
	private static String[] strings;
	static
	{
		strings = new String[2];
		strings[0] = decryptXor("", "");
		strings[1] = decryptDes("", "");
	}
	private static String decryptXor(String text, String key)
	{
		text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder builder = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = 0;
		for (char c : text.toCharArray())
		{
			builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
		}

		return String.valueOf(builder);
	}
	private static String decryptDes(String text, String key)
	{
		try
		{
			final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception ignore)
		{
			ignore.printStackTrace();
		}

		return null;
	}
}
