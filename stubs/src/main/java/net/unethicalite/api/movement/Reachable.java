// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.movement;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import net.runelite.api.Client;
import net.runelite.api.Locatable;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;

/** Reachability over the scene's blocked tiles (Client.blocked), searched from the local player. */
public final class Reachable {
	private static final int MAX_DISTANCE = 64;

	private Reachable() {
	}

	public static boolean isObstacle(WorldPoint point) {
		return Client.current().blocked.contains(point);
	}

	public static boolean isWalkable(WorldPoint point) {
		return !isObstacle(point) && reaches(point, 0);
	}

	public static boolean isInteractable(Locatable target) {
		if (target instanceof TileObject) {
			return isInteractable(((TileObject) target).getWorldArea());
		}
		if (target instanceof net.runelite.api.Actor) {
			return isInteractable(((net.runelite.api.Actor) target).getWorldArea());
		}
		return reaches(target.getWorldLocation(), 1);
	}

	private static boolean isInteractable(WorldArea area) {
		return area.toWorldPointList().stream().anyMatch(p -> reaches(p, 1));
	}

	/** Whether a walk from the player ends on the tile or, with reach 1, next to it (not diagonally). */
	private static boolean reaches(WorldPoint target, int reach) {
		Client client = Client.current();
		WorldPoint start = client.getLocalPlayer().getWorldLocation();
		if (start.getPlane() != target.getPlane()) {
			return false;
		}
		Set<WorldPoint> seen = new HashSet<>();
		ArrayDeque<WorldPoint> queue = new ArrayDeque<>();
		queue.add(start);
		seen.add(start);
		while (!queue.isEmpty()) {
			WorldPoint p = queue.poll();
			int dx = Math.abs(p.getX() - target.getX());
			int dy = Math.abs(p.getY() - target.getY());
			if (dx + dy <= reach) {
				return true;
			}
			for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
				WorldPoint next = p.dx(d[0]).dy(d[1]);
				// Only whole blocked tiles stop this search, so walls between tiles are not
				// modelled, and it stops 64 tiles from the player, unlike the host client, which
				// reads the scene's collision flags.
				if (next.distanceTo(start) <= MAX_DISTANCE && !client.blocked.contains(next) && seen.add(next)) {
					queue.add(next);
				}
			}
		}
		return false;
	}
}
