package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.Point;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GameObjectSpawned;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Moving away from all dung", priority = 40, blocking = true, register = true)
public class AvoidDungTask extends SwarmTask {

	private int moveCount = 0;
	private int lastAnimationTick;

	private static int[] constants;

	static {
		initConstants();
		dungSpotAnimId = constants[2];
		attackAnimationId = constants[1];
	}

	private static boolean isNotSame(Object paramObject, Object paramObject2) {
		return paramObject != paramObject2;
	}

	private static boolean isLess(int n, int n2) {
		return n < n2;
	}

	@Override
	public void reset() {
		moveCount = 0;
	}

	private static boolean isNull(Object paramObject) {
		return paramObject == null;
	}

	private static boolean isGreater(int n, int n2) {
		return n > n2;
	}

	// Sum of the distances to the two nearest dung objects in melee range of the NPC
	private int distanceToDung(WorldPoint worldPoint) {
		NPC nearestNpc = getNearestNpc();
		TileObject tileObject = TileObjects.getNearest(worldPoint, obj -> isEqual(obj.getId(), constants[6]) && isNonZero(nearestNpc.getWorldArea().isInMeleeDistance(obj.getWorldLocation()) ? constants[3] : constants[0]));
		if (isNull(tileObject)) {
			return constants[5];
		}
		TileObject tileObject2 = TileObjects.getNearest(worldPoint, obj -> isEqual(obj.getId(), constants[6]) && isNonZero(nearestNpc.getWorldArea().isInMeleeDistance(obj.getWorldLocation()) ? constants[3] : constants[0]) && isNotSame(obj, tileObject));
		if (isNull(tileObject2)) {
			return worldPoint.distanceTo(tileObject.getWorldLocation());
		}
		return worldPoint.distanceTo(tileObject.getWorldLocation()) + worldPoint.distanceTo(tileObject2.getWorldLocation());
	}

	@Inject
	protected AvoidDungTask(Client client, TaskContext ctx, TOAConfig config) {
		super(client, ctx, config, SwarmMode.ATTACK);
	}

	private static boolean isZero(int n) {
		return n == 0;
	}

	private static final int dungSpotAnimId;
	private static final int attackAnimationId;

	private static boolean isEqual(int n, int n2) {
		return n == n2;
	}

	// Returns the grid spot following the one the player stands on, or else the one nearest to the player
	private WorldPoint findClosestSpot() {
		var dist = Integer.MAX_VALUE;
		WorldPoint closest = null;
		Point closestGridPoint = null;
		for (var gp : gridPoints) {
			WorldPoint wp = toWorldPoint(gp);
			WorldPoint local = Players.getLocal().getWorldLocation();
			if (isNonZero(local.equals(wp) ? constants[3] : constants[0])) {
				int opposite = gridPoints.indexOf(gp) + constants[3];
				opposite %= gridPoints.size();
				return toWorldPoint(gridPoints.get(opposite));
			}
			if (isLess(local.distanceTo(wp), dist)) {
				dist = local.distanceTo(wp);
				closest = wp;
				closestGridPoint = gp;
			}

		}
		if (isNull(closest)) {
			return null;
		}
		int opposite = gridPoints.indexOf(closestGridPoint) + constants[3];
		return toWorldPoint(gridPoints.get(opposite % gridPoints.size()));
	}


	@Subscribe
	public void onGameObjectSpawned(GameObjectSpawned event) {
		if (isEqual(event.getGameObject().getId(), constants[6])) {

		}
	}

	@Override
	protected boolean tryAction() {
		Player local = client.getLocalPlayer();
		if (isNull(local)) {
			return constants[0] != 0;
		}

		NPC wroetan = getNearestNpc();
		if (isEqual(wroetan.getAnimation(), attackAnimationId)) {
			lastAnimationTick = client.getTickCount();
		}

		if (isZero(local.hasSpotAnim(dungSpotAnimId) ? constants[3] : constants[0])) {
			//We're not standing on dung, reset
			moveCount = 0;
			return constants[0] != 0;
		}

		setSwarming(constants[0] != 0);

		if (isGreater(client.getTickCount() - lastAnimationTick, constants[3])) {
			//The NPC hasn't been seen attacking in over 1 tick
			return constants[0] != 0;
		}

		WorldPoint destination = findClosestSpot();
		if (isNull(destination)) {
			var dungList = getTileObjectsById();

			destination = local.getWorldArea()
					.offset(constants[4])
					.toWorldPointList()
					.stream()
					.filter(wp -> isGreater(getNearestNpc().getWorldLocation().distanceTo(wp), constants[7]))
					.filter(wp -> dungList.stream().noneMatch(obj -> obj.getWorldLocation().toWorldArea().isInMeleeDistance(wp)))
					.filter(Reachable::isWalkable)
					.max(Comparator.comparingInt(this::distanceToDung))
					.orElse(null);
		}

		if (isNull(destination)) {
			return constants[0] != 0;
		}

		Movement.setDestination(destination);
		moveCount += constants[3];
		return constants[3] != 0;
	}

	private static boolean isNonZero(int n) {
		return n != 0;
	}

	private static void initConstants() {
		constants = new int[8];
		constants[0] = (5 ^ 0x27) & ~(0x8a ^ 0xa8);
		constants[1] = ~0x4080 & 0x65ea;
		constants[2] = 183 + 56 - 143 + 90 + (70 + 106 - 90 + 101) - (~0x4cc4 & 0x4ddf) + (44 + 141 - 136 + 106);
		constants[3] = " ".length();
		constants[4] = (0x8f ^ 0x85);
		constants[5] = (~0 & 0x7fffffff);
		constants[6] = (-(~0x182 & 0x4997) & (~0x228 & 0xfbfc));
		constants[7] = "   ".length();
	}
}
