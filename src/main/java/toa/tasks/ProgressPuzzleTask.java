/*
 * Advances the player across the puzzle along the x axis. If the nearest progress object is at or
 * beyond the player's x, it is used directly. Once that object lies behind the player, the task
 * looks for a near or far object close to the overlay's target x and uses it. The task gives up
 * when the player is moving, has reached the target x, or finds neither object in range.
 * getPuzzleX reports one tile past the target, and names and actions are built by two static
 * helpers at class load.
 */
package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.TileObject;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;

@TaskDesc(name = "Progress Puzzle")
public class ProgressPuzzleTask extends RangedWardenPhase
{
	private static final String PROGRESS_OBJECT_NAME = xorDecrypt("", "");

	private static final String NEAR_ACTION = digestKeyDecrypt("", "");

	private static final String FAR_OBJECT_NAME = xorDecrypt("", "");

	private static final String FAR_ACTION = xorDecrypt("", "");

	private static final String PROGRESS_ACTION = xorDecrypt("", "");

	private static final String NEAR_OBJECT_NAME = digestKeyDecrypt("", "");

	@Inject
	protected ProgressPuzzleTask(Client client, PluginContext pluginContext, TOAConfig config, OverlayData overlayData)
	{
		super(client, pluginContext, config, overlayData);
	}

	@Override
	public int getPuzzleX()
	{
		// For example, a target x of 3550 gives 3551.
		return overlayData.getTargetX() + 1;
	}

	@Override
	public boolean tryNextStep()
	{
		TileObject nearestObject = TileObjects.getNearest(PROGRESS_OBJECT_NAME);

		if (nearestObject == null)
		{
			return false;
		}

		int playerX = client.getLocalPlayer().getWorldX();

		// The object is already behind the player, so work towards the target x
		if (nearestObject.getWorldX() < playerX)
		{
			// Returns false while the player walks, so no new interaction is issued until the last
			// one has finished.
			if (Players.getLocal().isMoving())
			{
				return false;
			}

			// The player is already at or past the target x, so there is nothing left to do.
			if (playerX >= overlayData.getTargetX())
			{
				return false;
			}

			TileObject nearObject = TileObjects.getNearest(obj -> obj.getName().equals(NEAR_OBJECT_NAME));

			// The near object must lie within 3 tiles of the target x on either side, so a target
			// of 3550 accepts 3547 to 3553. It is tried before the far object.
			if (nearObject != null
				&& Math.abs(nearObject.getWorldX() - overlayData.getTargetX()) <= 3)
			{
				nearObject.interact(NEAR_ACTION);
				return true;
			}

			TileObject farObject = TileObjects.getNearest(FAR_OBJECT_NAME);

			// The far object must have an x strictly below the target and within 6 tiles of it, so
			// a target of 3550 accepts 3544 to 3549.
			if (farObject != null
				&& farObject.getWorldX() < overlayData.getTargetX()
				&& Math.abs(farObject.getWorldX() - overlayData.getTargetX()) <= 6)
			{
				farObject.interact(FAR_ACTION);
				return true;
			}

			return false;
		}

		// The progress object is at or ahead of the player's x, so it is used directly.
		nearestObject.interact(PROGRESS_ACTION);
		return true;
	}

	/**
	 * Digests the key and uses the whole hash as key material to decrypt the Base64 input. Any
	 * exception is printed and yields null.
	 */
	private static String digestKeyDecrypt(String encoded, String key)
	{
		try
		{
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
				.digest(
					key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(
				cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Base64-decodes the input and then XORs each character with the key, repeated cyclically by
	 * taking the index modulo the key length. Unlike the other helper it catches nothing, so a
	 * failure here surfaces while the class initialises.
	 */
	private static String xorDecrypt(String encoded, String key)
	{
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder result = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = 0;
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int i = 0;
		while (i < length)
		{
			char c = chars[i];
			result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
			i++;
		}
		return String.valueOf(result);
	}
}
