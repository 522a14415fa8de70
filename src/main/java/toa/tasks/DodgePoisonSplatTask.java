/*
 * Moves the local player off poison-splat danger tiles during a boss fight. performAttack acts
 * only when the player stands on a danger tile. It then picks the nearest walkable tile within 12
 * tiles that is not a danger tile and is more than 4 tiles from the nearest boss, and sets a
 * destination that avoids hazard objects and danger tiles. The static block fills the int table
 * before the string table, because the string setup sizes its array from the int table.
 */
package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.Player;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

/**
 * Task for dodging the poison splat.
 */
@TaskDesc(name = "Dodging poison splat", priority = 160)
public class DodgePoisonSplatTask extends AbstractBossTask
{

	@Inject
	protected DodgePoisonSplatTask(Client client, PluginContext ctx, TOAConfig config)
	{
		super(client, ctx, config);
	}

	private static String[] stringConstants;

	private static int[] intConstants;

	private static boolean isNonZero(int i)
	{
		return i != 0;
	}

	private static boolean isZero(int i)
	{
		return i == 0;
	}

	private static boolean isNull(Object a)
	{
		return a == null;
	}

	private static boolean isGreater(int i, int i2)
	{
		return i > i2;
	}

	@Override
	public boolean performAttack()
	{
		Player local = Players.getLocal();

		List<WorldPoint> dangerTiles = getDangerTiles();

		// An empty danger list returns false (intConstants[0] is 0), so the task does nothing.
		if (isNonZero(dangerTiles.isEmpty() ? 1 : 0))
		{
			return intConstants[0] != 0;
		}

		// Nothing to do unless the player stands on a danger tile
		if (isNonZero(dangerTiles.stream().noneMatch(tile -> tile.equals(local.getWorldLocation())) ? 1 : 0))
		{
			return intConstants[0] != 0;
		}

		Log.info(stringConstants[intConstants[0]]);

		// offset(12) grows the player's area by 12 tiles on each side. Candidates must be off
		// every danger tile, walkable, and more than 4 tiles from the boss. The nearest one by 2D
		// distance wins.
		WorldPoint optimalTile = local.getWorldArea().offset(intConstants[1]).toWorldPointList().stream().filter(tile -> dangerTiles.stream().noneMatch(danger -> danger.equals(tile))).filter(Reachable::isWalkable).filter(tile -> isGreater(tile.distanceTo(getNearestBoss()), intConstants[3])).min(Comparator.comparingInt(tile -> tile.distanceTo2D(local.getWorldLocation()))).orElse(null);

		// If no tile passes the filters, the task returns false instead of moving.
		if (isNull(optimalTile))
		{
			return intConstants[0] != 0;
		}

		List<TileObject> hazards = getHazardObjects();
		// The predicate rejects tiles that hold a hazard object or are in the danger list.
		WorldPoint destination = findClosestTile(local.getWorldLocation(), optimalTile, tile -> isNonZero(hazards.stream().noneMatch(hazard -> tile.equals(hazard.getWorldLocation())) ? 1 : 0) && isZero(dangerTiles.contains(tile) ? 1 : 0));

		Movement.setDestination(destination);
		// Returns true once a destination is set.
		return intConstants[2] != 0;
	}

	private static void initStrings19()
	{
		stringConstants = new String[intConstants[2]];
		stringConstants[intConstants[0]] = decrypt("8ySuvczBU1Nf+szwKfDNoPlnOU1Yt0ZXbg1c75kB4Oc=", "NGbqM");
	}

	private static void initIntConstants()
	{
		// Index 0 is false and the string index, 1 the search radius, 2 true and the string count,
		// 3 the boss distance, and 4 the cipher mode.
		intConstants = new int[5];
		intConstants[0] = 0x0;
		intConstants[1] = 0xc;
		intConstants[2] = 0x1;
		intConstants[3] = 0x4;
		intConstants[4] = 0x2;
	}

	static
	{
		initIntConstants();
		initStrings19();
	}

	private static String decrypt(String encryptedData, String key)
	{
		try
		{
			// Use the MD5 hash of the key as the Blowfish key
			byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));

			// Set up the Blowfish cipher for decryption
			SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			// The mode value 2 is Cipher.DECRYPT_MODE.
			cipher.init(intConstants[4], skeySpec);

			// Decode the Base64 encoded encrypted data
			byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)));

			return new String(decryptedBytes, StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On any failure this returns null, which then becomes the message logged by
			// performAttack.
			return null;
		}
	}

}
