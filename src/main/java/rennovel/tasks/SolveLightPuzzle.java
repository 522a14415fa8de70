package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.awt.Point;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.GameObject;
import net.runelite.api.Item;
import net.runelite.api.NPC;
import net.runelite.api.Skill;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.api.events.NpcChanged;
import net.runelite.api.events.StatChanged;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Movement;

@TaskDesc(
		name = "Solving Light Puzzle",
		register = true
)
public class SolveLightPuzzle extends ToaTask
{
	private static final int lightObjectId = 45455;
	private static final int itemId = 27296;
	private static final int tickOffset = 9;

	private int lastEventTick = -1;
	private boolean miningStatChanged;

	private static final Set<Integer> lightGraphicsIds = Set.of(2114, 2064, 2120);

	private static String[] strings2;

	static {
		initStrings2();
	}

	private static void initStrings2() {
		strings2 = new String[18];
		strings2[0] = decodeXor2("", "");
		strings2[1] = decryptDes3("", "");
		strings2[2] = decryptDes3("", "");
		strings2[3] = decodeXor2("", "");
		strings2[4] = decryptDes3("", "");
		strings2[5] = decodeXor2("", "");
		strings2[6] = decryptCipher("", "");
		strings2[7] = decryptDes3("", "");
		strings2[8] = decryptCipher("", "");
		strings2[9] = decodeXor2("", "");
		strings2[10] = decryptDes3("", "");
		strings2[11] = decryptDes3("", "");
		strings2[12] = decryptCipher("", "");
		strings2[13] = decryptCipher("", "");
		strings2[14] = decodeXor2("", "");
		strings2[15] = decodeXor2("", "");
		strings2[16] = decodeXor2("", "");
		strings2[17] = decryptCipher("", "");
	}

	@Inject
	protected SolveLightPuzzle(final Client client, final TaskContext taskContext, final TOAConfig toaConfig) {
		super(client, taskContext, toaConfig);
	}

	@Subscribe
	public void onStatChanged(StatChanged changed) {
		if (changed.getSkill() == Skill.MINING) {
			miningStatChanged = true;
		}
	}

	@Subscribe
	public void onNpcChanged(final NpcChanged npcChanged) {
		if (npcChanged.getOld().getId() == 11707 && npcChanged.getNpc().getId() == 11706) {
			this.lastEventTick = client.getTickCount() + tickOffset + 1;
		}
		else if (npcChanged.getOld().getId() == 11706 && npcChanged.getNpc().getId() == 11707) {
			this.lastEventTick = -1;
		}
	}

	@Subscribe
	public void onGraphicsObjectCreated(GraphicsObjectCreated e) {
		if (lightGraphicsIds.contains(e.getGraphicsObject().getId())) {
			lastEventTick = client.getTickCount() + tickOffset;
		}
	}

	@Override
	public boolean execute()
	{
		NPC npc = NPCs.getNearest(11707);
		if (npc != null) {
			if (TileObjects.getAll(strings2[0]).isEmpty()) {
				if (!Players.getLocal().isAnimating()) {
					interact(npc, strings2[1], 4);
				}
				return true;
			}
		}

		miningStatChanged = false;

		PuzzleState puzzle = PuzzleState.current();

		if (puzzle == null) {
			return false;
		}

		Log.info(strings2[2], puzzle);
		Log.info(strings2[3], lastEventTick, client.getTickCount());

		if (Inventory.isFull()) {
			Item energy = Inventory.getFirst(item -> {
				String action = strings2[17];
				return item.hasAction(itemAction -> action.equals(itemAction));
			});
			Log.info(strings2[4], energy);
			if (energy != null) {
				energy.interact(strings2[5]);
				return true;
			}
			Item sacred = Inventory.getFirst(item -> {
				String action = strings2[16];
				return item.hasAction(itemAction -> action.equals(itemAction));
			});
			Log.info(strings2[6], sacred);
			if (sacred != null) {
				sacred.interact(strings2[7]);
				return true;
			}
		}

		for (Point p : puzzle.getBarrierPoints()) {
			WorldPoint updatedLocation = puzzle.toWorldPoint(p);

			TileObject barrier = TileObjects.getNearest(object -> object.hasAction(strings2[15]) && object.getWorldLocation().equals(updatedLocation));
			if (barrier != null) {
				barrier.interact(strings2[8]);
				sleep(4);
				return true;
			}
		}
		WorldPoint altarLocation = null;
		int i = 0;

		// Points closest to row 32 are handled first; the last unsolved one becomes the target
		List<Point> sortedKeys = new ArrayList<>(puzzle.getOrientations().keySet());
		sortedKeys.sort(Comparator.comparingInt(point -> Math.abs(point.y - 32)));
		for (Point p : sortedKeys) {
			WorldPoint location = puzzle.toWorldPoint(p);
			TileObject altar = TileObjects.getNearest(u -> u.getName().equals(strings2[14]) && u.getWorldLocation().equals(location));

			if (altar != null) {
				int orientation = ((GameObject) altar).getOrientation();
				if (orientation == puzzle.getOrientations().get(p)) {
					continue;
				}
			}

			i++;
			altarLocation = location;
		}

		if (altarLocation == null) {
			Log.info(strings2[9]);
			NPC target = NPCs.getNearest(11706);

			if (client.getTickCount() == lastEventTick - 1 && target != null) {
				target.interact(strings2[10]);
				return true;
			}

			if (target != null && !Players.getLocal().isMoving()) {
				Point offset = puzzle.getIdlePoint();
				if (offset == null) {
					return false;
				}
				Movement.setDestination(puzzle.toWorldPoint(offset));
			}
			return false;
		}

		final WorldPoint finalAltarLocation = altarLocation;
		GameObject altar = (GameObject) TileObjects.getNearest(o -> o.getId() == lightObjectId && o.getWorldLocation().equals(finalAltarLocation));

		if (altar != null) {
			if (i > 1 || Math.abs(client.getTickCount() - lastEventTick) > 6) {
				altar.interact(strings2[11]);
			}
			return true;
		}

		if (Inventory.getCount(itemId) < i) {
			TileObject structure = TileObjects.getAll(lightObjectId).stream()
					.filter(object -> !puzzle.isSolutionLocation(object.getWorldLocation()))
					.min(Comparator.comparingInt(object -> object.getWorldLocation().distanceTo(client.getLocalPlayer())))
					.orElse(null);
			if (structure == null) {
				return false;
			}
			structure.interact(strings2[12]);
			return true;
		}

		if (!Players.getLocal().getWorldLocation().equals(altarLocation)) {
			Movement.setDestination(altarLocation);
		} else {
			Inventory.getFirst(itemId).interact(strings2[13]);
		}

		return true;
	}

	private static String decryptDes3(final String s, final String s2) {
		try {
			final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			final Cipher instance = Cipher.getInstance("DES");
			instance.init(Cipher.DECRYPT_MODE, secretKey);
			return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private static String decryptCipher(final String s, final String s2) {
		try {
			final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher instance = Cipher.getInstance("");
			instance.init(Cipher.DECRYPT_MODE, secretKey);
			return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private static String decodeXor2(final String s, final String s2) {
		final String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder sb = new StringBuilder();
		final char[] charArray = s2.toCharArray();
		int n = 0;
		final char[] charArray2 = s3.toCharArray();
		for (int length = charArray2.length, i = 0; i < length; ++i) {
			final char c = charArray2[i];
			sb.append((char)(c ^ charArray[n % charArray.length]));
			++n;
		}
		return String.valueOf(sb);
	}
}
