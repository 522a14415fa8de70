/*
 * Decides on each call, while the player is animating, whether to step to a nearby tile to avoid
 * lightning graphics, and sets a movement destination if so. execute sorts the client's current
 * graphics objects into danger tiles (strike graphics past their early frames) and lightning tiles
 * (other graphics below the frame limit, keyed by location). It then ranks walkable tiles on the
 * anchor row by danger and then by distance to the nearest NPC. Log texts are decrypted once when
 * the class loads. An event handler separately tracks expiry ticks for created graphics objects.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.GraphicsObject;
import net.runelite.api.Point;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Dodging lightning", priority = 50, blocking = true, register = true)
public class DodgeLightningTask extends AbstractToaTask
{
	/**
	 * Non-strike, non-safe graphics whose frame is at or above this are left out of the lightning
	 * tiles.
	 */
	private static final int lightningFrameLimit = 13;

	private static final int strikeGraphicId = 2251;
	/**
	 * A strike graphic marks its tile as dangerous only once its frame is above this value.
	 */
	private static final int youngStrikeFrame = 4;

	private static final int safeGraphicId = 2197;
	/**
	 * Only the Y coordinate of its converted world point is used, to pick the row that candidate
	 * tiles must lie on.
	 */
	private static final Point anchorPoint = new Point(31, 37);

	// Encrypted log messages, decrypted once when the class is loaded
	private static String[] messages;

	static
	{
		initMessages();
	}

	private int lastMoveTick;
	/**
	 * Holds the tick after which each graphics object is dropped; filled by
	 * onGraphicsObjectCreated.
	 */
	private final Map<GraphicsObject, Integer> expiryByObject = new HashMap<>();

	@Inject
	private Sleeper sleeper;

	@Inject
	private OverlayData overlayData;

	@Inject
	protected DodgeLightningTask(final Client client, final PluginContext context, final TOAConfig config)
	{
		super(client, context, config);
	}

	private static void initMessages()
	{
		messages = new String[5];
		messages[0] = decryptBlowfish("o5dAAaLTSbZSf0JasNNOqzlxp3BK8TuNJV1DNIQc1QrCEdpkbg5zvNyILSakDBnj",
				"Bhoor");
		messages[1] = decryptDes("gZiSZ3hJ/J58MGSU7Ro03sUWpKQY3BRztGU8B7z1iDoR8HPxQ5rr/iU3pXCxxi80hkeYJMjfXVw=",
				"loQig");
		messages[2] = decryptBlowfish("S9sOobm6MPw3ku3K3I0u7sAHqgtZFD2Nbfjs6jYCRIcT6x8zbotL7cQZbuJInIFFk6vg6DQARiTj23j8celB1cBKYtZbsuDT",
				"xhNfj");
		messages[3] = decryptDes("36NuwYAJsrrZ53vUO/5vpBxvllXJePdsgQbT6TFqjFPTP9aK1wM/Xw==",
				"CvWVt");
		messages[4] = decryptBlowfish("gnM6BYqXk2blYBETC9fyk7WLF86nQ3tjeNDFPNATsM/e2dJpa/FFVDw+1LdnkD34GkB0QO2SVJQ=",
				"WfzuY");
	}

	/**
	 * The key is the first 8 bytes of the MD5 digest of the key's UTF-8 bytes, and the input is
	 * Base64 text. Any failure prints the stack trace and returns null, so a messages entry can be
	 * null.
	 */
	private static String decryptDes(final String encrypted, final String key)
	{
		try
		{
			final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
					.digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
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

	/**
	 * Unlike decryptDes, this uses the full 16-byte MD5 digest as the key.
	 */
	private static String decryptBlowfish(final String encrypted, final String key)
	{
		try
		{
			final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
					.digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			final Cipher cipher = Cipher.getInstance("Blowfish");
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

	/**
	 * Entries whose expiry has already passed are pruned before each insert. A strike graphic
	 * created at tick 100 expires at 103 and is removed by the first event at tick 104 or later;
	 * other graphics last 6 ticks.
	 */
	@Subscribe
	public void onGraphicsObjectCreated(final GraphicsObjectCreated event) {
		final var obj = event.getGraphicsObject();
		expiryByObject.values().removeIf(expiry -> expiry < client.getTickCount());
		if (obj.getId() == strikeGraphicId) {
			expiryByObject.put(obj, client.getTickCount() + 3);
			return;
		}
		expiryByObject.put(obj, client.getTickCount() + 6);
	}

	private boolean isSafe(final Map<WorldPoint, GraphicsObject> lightningTiles, final WorldPoint tile)
	{
		// The threshold is strict here, while execute stays in place at a danger of 4.
		return getTileDanger(lightningTiles, tile) < 4;
	}

	/**
	 * Danger is the frame of the lightning graphic on the tile, or -1 if there is none. For
	 * example, frame 11 scores -1 on a neighbouring tile but 11 on the player's own tile.
	 */
	private int getTileDanger(final Map<WorldPoint, GraphicsObject> lightningTiles, final WorldPoint tile)
	{
		final boolean onTile = tile.equals(Players.getLocal().getWorldLocation());
		final int frame = frameAt(lightningTiles, tile);

		// Late frames on tiles other than the current one count as harmless
		if (!onTile && frame >= 10)
		{
			return ~0;
		}

		return frame;
	}

	private int frameAt(final Map<WorldPoint, GraphicsObject> lightningTiles, final WorldPoint tile)
	{
		// ~0 is -1, so empty tiles rank ahead of any tile with a frame.
		return Optional.ofNullable(lightningTiles.get(tile)).map(GraphicsObject::getFrame)
				.orElse(~0);
	}

	@Override
	public boolean execute()
	{
		if (!isAnimating())
		{
			return false;
		}

		// safeTiles is filled in the loop below but not read afterwards.
		final Set<WorldPoint> dangerTiles = new HashSet<>();
		final Set<WorldPoint> safeTiles = new HashSet<>();
		final Map<WorldPoint, GraphicsObject> lightningTiles = new HashMap<>();

		for (final var graphicsObject : client.getGraphicsObjects())
		{
			final var location = WorldPoint.fromLocal(client, graphicsObject.getLocation());
			if (graphicsObject.getId() == safeGraphicId)
			{
				safeTiles.add(location);
				continue;
			}

			if (graphicsObject.getId() == strikeGraphicId && graphicsObject.getFrame() > youngStrikeFrame)
			{
				dangerTiles.add(location);
			}

			// Strike graphics never reach lightningTiles, so they affect only dangerTiles.
			if (graphicsObject.getId() == strikeGraphicId)
			{
				continue;
			}

			if (graphicsObject.getFrame() < lightningFrameLimit)
			{
				lightningTiles.put(location, graphicsObject);
			}
		}

		final WorldPoint local = Players.getLocal().getWorldLocation();
		// Tiles are ranked by danger first, then by distance to the nearest NPC's area centre.
		// findNearestNpc is called on every tie-break comparison.
		final Comparator<WorldPoint> comparator =
				Comparator.comparingDouble((WorldPoint p) -> getTileDanger(lightningTiles, p))
						.thenComparingDouble(tile -> tile.distanceToHypotenuse(findNearestNpc().getWorldArea().getCenter()));

		// Only tiles on the anchor's row are considered
		WorldPoint best = local.createWorldArea(2)
				.toWorldPointList()
				.stream()
				.filter(tile -> !dangerTiles.contains(tile))
				.filter(tile -> toWorldPoint(anchorPoint).getWorldY() == tile.getWorldY())
				.filter(Reachable::isWalkable)
				.min(comparator)
				.orElse(null);

		// The player stays when their tile is not a danger tile and its danger is 4 or less. For
		// example, frame 4 underfoot means staying.
		final int currentDanger = getTileDanger(lightningTiles, local);

		if (!dangerTiles.contains(local) && currentDanger <= 4) {
			Log.info(messages[0]);
			return false;
		}

		if (best == null)
		{
			if (!dangerTiles.contains(local))
			{
				Log.info(messages[1]);
				return false;
			}

			Log.info(messages[2]);
			// The retry keeps the same filters as the first search but also excludes the player's
			// own tile.
			best = local.createWorldArea(2)
					.toWorldPointList()
					.stream()
					.filter(tile -> !tile.equals(Players.getLocal().getWorldLocation()))
					.filter(tile -> !dangerTiles.contains(tile))
					.filter(tile -> toWorldPoint(anchorPoint).getWorldY() == tile.getWorldY())
					.filter(Reachable::isWalkable)
					.min(comparator)
					.orElse(null);

			if (best == null)
			{
				Log.info(messages[3]);
				return false;
			}
		}

		// When the best tile is the current one, no move is made. The result is true only when the
		// danger is above 6, such as frame 7.
		if (best.equals(Players.getLocal().getWorldLocation()))
		{
			Log.info(messages[4]);
			return currentDanger > 6;
		}

		Movement.setDestination(best);

		// Returning true after setting a destination reports that this task acted on this call.
		lastMoveTick = client.getTickCount();
		return true;
	}
}
