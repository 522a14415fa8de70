package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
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
public class KephriPrayerTask extends PrayerTask {

	private int flickTicks = 0;

	private static String[] npcNames;

	static
	{
		initStrings();
	}

	@Inject
	public KephriPrayerTask(SquireRennoVel plugin, TOAConfig config)
	{
		super(plugin, config);
	}

	@Override
	public int getMapRegion()
	{
		return 14164;
	}

	@Override
	public PrayerMode getPrayerMode()
	{
		return PrayerMode.FLICK;
	}

	@Override
	public boolean shouldRun()
	{
		return true;
	}

	@Override
	public boolean shouldPray()
	{
		return plugin.isNpcIdIn(new int[]{11719, 11720, 11721});
	}

	@Override
	public List<Prayer> getPrayers()
	{
		if (hasFlickGraphics())
		{
			flickTicks = 6; //reset
		}

		if (flickTicks > 0)
		{
			flickTicks -= 1;

			return List.of(getCombatPrayer(), Prayer.PROTECT_FROM_MAGIC);
		}

		final NPC meleeNpc = NPCs.getNearest(npcNames[0]);
		if (meleeNpc != null)
		{
			if (meleeNpc.getWorldArea().distanceTo(Players.getLocal()) <= 2)
			{
				if (Reachable.isInteractable(meleeNpc))
				{
					return List.of(getCombatPrayer(), Prayer.PROTECT_FROM_MELEE);
				}
			}
		}

		final NPC projectileNpc = NPCs.getNearest(npcNames[1], npcNames[2]);
		if (projectileNpc != null)
		{
			return List.of(getCombatPrayer(), Prayer.PROTECT_FROM_MISSILES);
		}

		return List.of(getCombatPrayer());
	}

	/**
	 * Checks whether enough flick graphics objects are present
	 *
	 * @return if at least 6 of them are present
	 */
	private boolean hasFlickGraphics()
	{
		int flick = 0;
		for (GraphicsObject graphicsObject : Static.getClient().getGraphicsObjects())
		{
			if (graphicsObject.getId() == 2149)
			{
				flick++;
			}
		}

		return flick >= 6;
	}

	private static void initStrings()
	{
		npcNames = new String[3];
		npcNames[0] = desDecrypt("", "");
		npcNames[1] = desDecrypt("", "");
		npcNames[2] = xorDecode("", "");
	}

	private static String desDecrypt(String encrypted, String keyString) {
		try {
			SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(keyString.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);

			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String xorDecode(String encoded, String encodingKey) {
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

		StringBuilder decoded = new StringBuilder();
		char[] keyChars = encodingKey.toCharArray();
		int keyIndex = 0;
		for (char c : encoded.toCharArray()) {
			decoded.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
		}

		return decoded.toString();
	}

}
