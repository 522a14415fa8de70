package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.coords.RegionPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Moving to best spot", priority = 20)
public class MoveToSpotTask extends SwarmTask {

	private static int[] constants;
	private static final RegionPoint startSpot;
	private static final RegionPoint endSpot;

	static {
		initConstants();
		startSpot = new RegionPoint(0xb9 ^ 0x9c ^ (0xb5 ^ 0xb2), (0x30 ^ 0x13), constants[0], constants[5]);
		endSpot = new RegionPoint(0xb9 ^ 0x9c ^ (0xb5 ^ 0xb2), 0x4a ^ 0x57, constants[0], constants[5]);
	}

	private static void initConstants() {
		constants = new int[7];
		constants[0] = (0x17 ^ 0x52) & ~(0x33 ^ 0x76);
		constants[1] = " ".length();
		constants[2] = "  ".length();
		constants[3] = 0xb9 ^ 0x9c ^ (0xb5 ^ 0xb2);
		constants[4] = 0x30 ^ 0x13;
		constants[5] = (-(~0x3444 & 0x3ce7) & (~0x4008 & 0x7ffe));
		constants[6] = 0x4a ^ 0x57;
	}

	private static boolean isNotNull(Object paramObject) {
		return paramObject != null;
	}

	private static boolean isNonZero(int n) {
		return n != 0;
	}

	@Override
	protected boolean tryAction() {
		Players.getLocal();
		NPC nearestNpc = getNearestNpc();
		if (isNull(nearestNpc)) {
			return constants[0] != 0;
		}
		if (isZero(isSpotAnimated() ? constants[3] : constants[0]) && !isNonZero(isSwarming() ? constants[3] : constants[0])) {
			if (isZero(getGraphicsTiles().isEmpty() ? constants[3] : constants[0])) {
				return constants[0] != 0;
			}
			// Pick a walkable tile next to the NPC, outside the grid points, closest to the free tile
			var aoeWPSet = getGridWorldPoints();
			var playerTile = findFreeTile();
			WorldPoint destination = nearestNpc.getWorldArea()
					.offset(constants[1])
					.toWorldPointList()
					.stream()
					.filter(wp -> isZero(nearestNpc.getWorldArea().contains(wp) ? constants[1] : constants[0]))
					.filter(wp -> nearestNpc.getWorldArea().isInMeleeDistance(wp))
					.filter(Reachable::isWalkable)
					.filter(wp -> isZero(aoeWPSet.contains(wp) ? constants[1] : constants[0]))
					.min(Comparator.comparingDouble(wp -> ((WorldPoint) wp).distanceToPath(client, playerTile))
							.thenComparing(wp -> ((WorldPoint) wp).distanceTo2DHypotenuse(playerTile)))
					.orElse(null);
			if (isNotNull(destination) && !isLessOrEqual(destination.distanceTo2D(Players.getLocal().getWorldLocation()), constants[2])) {
				Movement.setDestination(destination);
				return constants[1] != 0;
			}

			return constants[0] != 0;
		}
		return constants[0] != 0;
	}

	@Inject
	protected MoveToSpotTask(Client client, TaskContext ctx, TOAConfig config) {
		super(client, ctx, config, SwarmMode.ATTACK);
	}

	private static boolean isLessOrEqual(int n, int n2) {
		return n <= n2;
	}

	private static boolean isNull(Object paramObject) {
		return paramObject == null;
	}

	private static boolean isZero(int n) {
		return n == 0;
	}
}
