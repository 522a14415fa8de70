package toa.tasks;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;

@TaskDesc(name = "Clearing boulder", priority = 150, blocking = true)
public class ClearBoulderTask extends ZebakTask {
	static {
		initStrings();
	}

	private static final int zebakNpcId = 11736;
	private static final int interactDistance = 3;
	private static final int zebakAltNpcId = 11745;
	private static final int jugNpcId = 11735;
	private static final int searchDistance = 7;
	private final SquireRennoVel rennoVel;

	private BoulderSolution currentTarget;

	private static String[] interactActions;

	@Inject
	protected ClearBoulderTask(Client client, PluginContext pluginContext, TOAConfig config, SquireRennoVel rennoVel) {
		super(client, pluginContext, config);
		this.rennoVel = rennoVel;
	}

	@Override
	public void reset() {
		rennoVel.reset();
		currentTarget = null;
	}

	@Override
	public boolean runPhase() {
		List<NPC> boulders = NPCs.getAll(11737);
		if (boulders.isEmpty()) {
			currentTarget = null;
			return false;
		}

		if (!getProjectiles().isEmpty()) {
			return false;
		}
		rennoVel.setWaveNumber(40);

		// a boulder that still has a free tile on its east side
		NPC boulder = boulders.stream()
				.filter(x -> getOffsetPoints(x).stream().anyMatch(p -> isObjectAt(p) == false))
				.findFirst()
				.orElse(null);

		WorldPoint myPos = Players.getLocal().getWorldLocation();
		if (boulder != null) {
			// the last free tile wins
			WorldPoint targetTile = boulder.getWorldLocation().dx(1);
			for (WorldPoint t : getOffsetPoints(boulder)) {
				if (isObjectAt(t) == false) {
					targetTile = t;
				}
			}
			if (myPos.equals(targetTile)) {
				rennoVel.reset();
				return false;
			} else {
				walkTo(targetTile, this::isSafeTile);
				return true;
			}
		}

		NPC zebak = NPCs.getNearest(x -> x.getId() == zebakNpcId || x.getId() == zebakAltNpcId);
		if (zebak != null) {
			if (currentTarget != null && !currentTarget.needsAttack) {
				WorldPoint target = currentTarget.getStepDestination();
				List<TileObject> coOpTiles = getPoisonObjects();
				WorldPoint magicChargeCorner = target.createWorldArea(2).toWorldPointList().stream()
						.filter(p -> containsObjectAt(coOpTiles, p) == false)
						.min(Comparator.comparingInt(x -> x.distanceTo(target)))
						.orElse(null);
				WorldArea zebakArea = getNearestNpc().getWorldArea();
				walkTo(magicChargeCorner, p -> containsObjectAt(coOpTiles, p) == false && !zebakArea.isInMeleeDistance(p) && zebakArea.distanceTo2D(p) > 1);
				return true;
			}
			NPC myBoulder = boulders.stream()
					.min(Comparator.comparingDouble(x -> x.distanceTo(zebak)))
					.orElse(null);

			if (myBoulder == null) {
				return getNearestTargetNpc() == null;
			} else {
				for (WorldPoint offsetPoint : getOffsetPoints(myBoulder)) {
					if (zebak.distanceTo(offsetPoint) <= interactDistance) {
						if (currentTarget == null || currentTarget.needsAttack) {
							equipGear();
							zebak.interact(interactActions[0]);
							return true;
						}
					}
				}
			}
			return true;
		}

		if (currentTarget == null) {
			currentTarget = findBoulder(searchDistance);
			return true;
		}

		NPC myJug = currentTarget.getJug();
		if (myJug == null) {
			return false;
		} else if (currentTarget.getBoulder() == null) {
			return false;
		}

		WorldPoint moveTarget = currentTarget.getStepDestination();
		if (myPos.equals(moveTarget)) {
			if (myJug.getWorldLocation().distanceTo(currentTarget.getTowards()) <= 1 && currentTarget.needsAttack) {
				myJug.interact(interactActions[1]);
			} else {
				myJug.interact(interactActions[2]);
			}
		} else {
			walkTo(moveTarget, this::isSafeTile);
		}
		return true;
	}

	private List<WorldPoint> getOffsetPoints(NPC npc) {
		WorldPoint base = npc.getWorldLocation();
		return List.of(base.dx(1), base.dx(2), base.dx(3));
	}

	private List<WorldPoint> getSurroundingPoints(NPC boulder) {
		WorldPoint wp = boulder.getWorldLocation();
		WorldPoint northRow = wp.getWorldLocation().dy(1);
		WorldPoint southRow = wp.getWorldLocation().dy(-1);
		return List.of(
				wp.dx(1),
				wp.dx(2),
				wp.dx(3),
				wp.dx(4),

				northRow.dx(1),
				northRow.dx(2),
				northRow.dx(3),
				northRow.dx(4),

				southRow.dx(1),
				southRow.dx(2),
				southRow.dx(3),
				southRow.dx(4)
		);
	}

	private BoulderSolution findBoulder(int dist) {
		List<NPC> boulders = NPCs.getAll(11737);
		if (boulders.isEmpty()) {
			return null;
		}

		List<BoulderSolution> solutions = new ArrayList<>();

		WorldPoint myPos = Players.getLocal().getWorldLocation();
		List<NPC> jugs = NPCs.getAll(jugNpcId);

		// jugs in a straight line with the boulder
		for (NPC boulder : boulders) {
			for (WorldPoint point : getOffsetPoints(boulder)) {
				if (isObjectAt(point) == false) {
					solutions.add(new BoulderSolution(boulder, null, boulder.getWorldLocation(), false, false));
				}
			}

			NPC jug = jugs.stream()
					.filter(x -> x.getWorldLocation().distanceTo(boulder) <= dist)
					.filter(x -> x.getWorldY() == boulder.getWorldY() || x.getWorldX() == boulder.getWorldX())
					.min(Comparator.comparingInt(x -> x.distanceTo(Players.getLocal())))
					.orElse(null);
			if (jug == null) {
				continue;
			}

			BoulderSolution solution = new BoulderSolution(boulder, jug, boulder.getWorldLocation(), false, false);
			if (isObjectAt(solution.getStepDestination())) {
				continue;
			}

			solutions.add(solution);
		}

		// jugs not on an exact diagonal of the boulder
		for (NPC boulder : boulders) {
			NPC jug = jugs.stream()
					.filter(x -> x.getWorldLocation().distanceTo(boulder) <= dist)
					.filter(x -> Math.abs(x.getWorldX() - boulder.getWorldX()) != Math.abs(x.getWorldY() - boulder.getWorldY()))
					.min(Comparator.comparingInt(x -> x.distanceTo(Players.getLocal())))
					.orElse(null);
			if (jug == null) {
				continue;
			}
			BoulderSolution solution = new BoulderSolution(boulder, jug, boulder.getWorldLocation(), true, false);
			if (isObjectAt(solution.getStepDestination())) {
				continue;
			}
			solutions.add(solution);
		}

		// jugs in line with a tile next to the boulder
		for (NPC boulder : boulders) {
			for (WorldPoint offsetPoint : getSurroundingPoints(boulder)) {
				NPC jug = jugs.stream()
						.filter(x -> x.getWorldLocation().distanceTo(offsetPoint) <= dist)
						.filter(x -> x.getWorldX() == offsetPoint.getWorldX() || x.getWorldY() == offsetPoint.getWorldY())
						.min(Comparator.comparingInt(x -> x.distanceTo(Players.getLocal())))
						.orElse(null);
				if (jug == null) {
					continue;
				}
				BoulderSolution solution = new BoulderSolution(boulder, jug, offsetPoint, true, false);
				if (isObjectAt(solution.getStepDestination())) {
					continue;
				}
				solutions.add(solution);
			}
		}

		return solutions.stream()
				.filter(x -> !x.needsAttack || x.towards.distanceTo(x.jug) > 1)
				.min(Comparator.comparingInt(q -> {
					return q.towards.distanceTo(myPos) + q.jug.getWorldLocation().distanceTo(q.boulder);
				})).orElse(null);
	}

	// the interaction actions are stored encrypted
	private static void initStrings() {
		interactActions = new String[3];
		interactActions[0] = decodeXor("", "");
		interactActions[1] = decodeDigestKey("", "");
		interactActions[2] = decodeDes("", "");
	}

	private static String decodeXor(String data, String key) {
		data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder result = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = 0;
		for (char c : data.toCharArray()) {
			result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
		}
		return String.valueOf(result);
	}

	private static String decodeDes(String data, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String decodeDigestKey(String data, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
