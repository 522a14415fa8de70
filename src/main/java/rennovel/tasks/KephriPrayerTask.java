package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.GraphicsObject;
import net.runelite.api.NPC;
import net.runelite.api.Prayer;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Reachable;
import net.unethicalite.client.Static;

@TaskDesc(name = "Handling Kephri Prayers", priority = Integer.MAX_VALUE)
public class KephriPrayerTask extends PrayerTask
{
	private static String[] npcNames;

	static
	{
		npcNames = new String[3];
		npcNames[0] = decodeXor("", "");
		npcNames[1] = decodeCipher("", "");
		npcNames[2] = decodeXor("", "");
	}

	private int flicksLeft = 0;

	@Inject
	public KephriPrayerTask(SquireRennoVel plugin, TOAConfig config)
	{
		super(plugin, config);
	}

	@Override
	public PrayerMode getMode()
	{
		return PrayerMode.FLICK;
	}

	@Override
	public List<Prayer> getPrayers()
	{
		if (hasKephriGraphics())
		{
			flicksLeft = 6;
		}

		// Keep protecting from magic for the following ticks after the graphics were seen
		if (flicksLeft > 0)
		{
			flicksLeft--;
			return List.of(getCombatPrayer(), Prayer.PROTECT_FROM_MAGIC);
		}

		NPC nearest = NPCs.getNearest(npcNames[0]);
		// Protect from melee when the nearest one is close and can be interacted with
		if (nearest != null && nearest.getWorldArea().distanceTo(Players.getLocal()) <= 2 && Reachable.isInteractable(nearest))
		{
			return List.of(getCombatPrayer(), Prayer.PROTECT_FROM_MELEE);
		}

		if (NPCs.getNearest(npcNames[1], npcNames[2]) != null)
		{
			return List.of(getCombatPrayer(), Prayer.PROTECT_FROM_MISSILES);
		}

		return List.of(getCombatPrayer());
	}

	@Override
	public int getRegionId()
	{
		return 14164;
	}

	@Override
	public boolean shouldDisablePrayers()
	{
		return plugin.matchesNpcId(new int[]{11719, 11720, 11721});
	}

	@Override
	public boolean isBusy()
	{
		return true;
	}

	private boolean hasKephriGraphics()
	{
		int i = 0;
		for (GraphicsObject object : Static.getClient().getGraphicsObjects())
		{
			if (object.getId() == 2149)
			{
				i++;
			}
		}
		return i >= 6 ? true : false;
	}

	// Base64-decodes the text and XORs it with the repeated key
	private static String decodeXor(String encoded, String key)
	{
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder builder = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = 0;
		for (char c : encoded.toCharArray())
		{
			builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
		}
		return String.valueOf(builder);
	}

	// Decrypts the Base64 text with a key derived from the digest of the given key
	private static String decodeCipher(String encoded, String key)
	{
		try
		{
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
				.digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
				.decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
