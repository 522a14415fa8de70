/*
 * Drives the pressure-plate stage by walking the player through the tiles in the overlay's point
 * queue. Each call moves the player one step toward the head of the queue, and a tile is popped
 * once the player stands on it. When the queue is null or empty, the task instead interacts with
 * the nearest object that matches OBJECT_NAME. The task counts as available while any PILLAR_ID
 * object is interactable. It counts as finished when exactly nine ACTIVATED_PILLARS_ID objects
 * exist. Its puzzle x comes from a reference object's location, and its string constants are built
 * at class load by two static helpers.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Doing pressure order", priority = 5, blocking = true)
public class PressureOrderTask extends RangedWardenPhase
{
	private static final int PILLAR_ID = 45340;

	private static final int ACTIVATED_PILLARS_ID = 45341;

	private static final String OBJECT_NAME = desDecrypt("", "");
	private static final String OBJECT_ACTION = digestKeyDecrypt("", "");
	private static final String TARGET_LOG_FORMAT = desDecrypt("", "");
	private static final String FALLBACK_LOG_FORMAT = desDecrypt("", "");
	private static final String REFERENCE_OBJECT_NAME = digestKeyDecrypt("", "");

	/**
	 * Logged next to each target step and emptied by reset.
	 */
	private final Set<WorldPoint> pendingPoints = new HashSet<>();

	@Inject
	protected PressureOrderTask(Client client, PluginContext pluginContext, TOAConfig config, OverlayData overlayData)
	{
		super(client, pluginContext, config, overlayData);
	}

	@Override
	public boolean isBossTargeted()
	{
		// True when at least one PILLAR_ID object passes Reachable.isInteractable, and false when
		// there are none.
		return TileObjects.getAll(PILLAR_ID).stream().anyMatch(Reachable::isInteractable);
	}

	@Override
	public void reset()
	{
		pendingPoints.clear();
	}

	@Override
	public boolean tryNextStep()
	{
		Queue<WorldPoint> queue = overlayData.getPointQueue();
		// A null or empty queue skips all movement and falls through to the object interaction
		// below.
		if (queue != null && !queue.isEmpty())
		{
			WorldPoint playerLocation = Players.getLocal().getWorldLocation();
			WorldPoint nextPoint = queue.peek();

			// The target tile has been reached, drop it from the order
			if (nextPoint != null && nextPoint.equals(playerLocation))
			{
				queue.remove();
			}

			Log.info(TARGET_LOG_FORMAT, nextPoint, pendingPoints);
			// Builds the 3x3 box centred on the player by moving the corner by (-1,-1) and
			// spanning 3 tiles. For example, a player at (3200,4500) gets x 3199 to 3201 and y
			// 4499 to 4501.
			WorldArea area = playerLocation.dx(-1).dy(-1).createWorldArea(3, 3);

			// nextPoint was read before the removal above, so on the call where it is reached the
			// destination is the player's own tile, and the next queued tile is handled on a later
			// call.
			if (area.contains(nextPoint))
			{
				Movement.setDestination(nextPoint);
			}
			else
			{
				// Step to the free neighbouring tile closest to the target
				WorldPoint next = area.toWorldPointList().stream()
					.filter(p -> TileObjects.getAll(PILLAR_ID).stream()
						.noneMatch(obj -> obj.getWorldLocation().equals(p)))
					.filter(p -> !p.equals(playerLocation))
					.min(Comparator.comparingInt(p -> p.distanceTo(nextPoint)))
					.orElse(null);

				Log.info(FALLBACK_LOG_FORMAT, next);
				// next is null only when every other tile in the box holds a pillar; then no move
				// is issued, but the call still returns true.
				if (next != null)
				{
					Movement.setDestination(next);
				}
			}

			return true;
		}

		TileObject target = TileObjects.getNearest(OBJECT_NAME);

		if (target == null)
		{
			return false;
		}

		target.interact(OBJECT_ACTION);
		sleep(5);

		return true;
	}

	@Override
	public boolean isNpcNearby()
	{
		// Only exactly nine activated pillars counts, so eight or ten both give false.
		return TileObjects.getAll(ACTIVATED_PILLARS_ID).size() == 9;
	}

	@Override
	public int getPuzzleX()
	{
		TileObject reference = TileObjects.getNearest(REFERENCE_OBJECT_NAME);

		if (reference != null)
		{
			// Only the x coordinate is used, and 0 is returned when no reference object is found.
			return reference.getWorldLocation().getX();
		}

		return 0;
	}

	/**
	 * Hashes the key with a MessageDigest and keeps the first 8 bytes as a DES key, which is the
	 * key size DES takes. It then Base64-decodes the input and decrypts it to UTF-8 text. Any
	 * exception is printed and turns into null, so a constant built here can be null.
	 */
	private static String desDecrypt(String encoded, String key)
	{
		try
		{
			SecretKeySpec keySpec = new SecretKeySpec(
				Arrays.copyOf(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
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
	 * Works like desDecrypt but uses the whole digest as key material instead of an 8-byte prefix,
	 * and also returns null after printing any exception.
	 */
	private static String digestKeyDecrypt(String encoded, String key)
	{
		try
		{
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
				.digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(
				Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
