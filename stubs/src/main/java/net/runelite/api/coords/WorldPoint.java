// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.coords;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import net.runelite.api.Client;
import net.runelite.api.Locatable;

/**
 * A tile of the world. The stand-in lays instances out at their template's coordinates, so the
 * instance conversions are the identity.
 */
public final class WorldPoint implements Locatable {
	private final int x;
	private final int y;
	private final int plane;

	public WorldPoint(int x, int y, int plane) {
		this.x = x;
		this.y = y;
		this.plane = plane;
	}

	public static WorldPoint fromRegion(int regionId, int regionX, int regionY, int plane) {
		return new WorldPoint(((regionId >>> 8) << 6) + regionX, ((regionId & 0xFF) << 6) + regionY, plane);
	}

	public static WorldPoint fromScene(Client client, int x, int y, int plane) {
		return new WorldPoint(client.getBaseX() + x, client.getBaseY() + y, plane);
	}

	public static WorldPoint fromLocal(Client client, LocalPoint local) {
		return new WorldPoint(client.getBaseX() + local.getSceneX(), client.getBaseY() + local.getSceneY(), client.getPlane());
	}

	public static WorldPoint fromLocalInstance(Client client, LocalPoint local) {
		return fromLocal(client, local);
	}

	public static Collection<WorldPoint> toLocalInstance(Client client, WorldPoint point) {
		return Collections.singletonList(point);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public int getPlane() {
		return plane;
	}

	@Override
	public int getWorldX() {
		return x;
	}

	@Override
	public int getWorldY() {
		return y;
	}

	@Override
	public WorldPoint getWorldLocation() {
		return this;
	}

	public int getRegionID() {
		return ((x >> 6) << 8) | (y >> 6);
	}

	public WorldPoint dx(int dx) {
		return new WorldPoint(x + dx, y, plane);
	}

	public WorldPoint dy(int dy) {
		return new WorldPoint(x, y + dy, plane);
	}

	/** Chebyshev distance; Integer.MAX_VALUE across planes. */
	@Override
	public int distanceTo(WorldPoint other) {
		if (other == null || other.plane != plane) {
			return Integer.MAX_VALUE;
		}
		return distanceTo2D(other);
	}

	@Override
	public int distanceTo(Locatable other) {
		return distanceTo(other.getWorldLocation());
	}

	public int distanceTo2D(WorldPoint other) {
		return Math.max(Math.abs(other.x - x), Math.abs(other.y - y));
	}

	public float distanceTo2DHypotenuse(WorldPoint other) {
		return (float) Math.hypot(other.x - x, other.y - y);
	}

	public float distanceToHypotenuse(WorldPoint other) {
		return other.plane != plane ? Float.MAX_VALUE : distanceTo2DHypotenuse(other);
	}

	/** The tiles of the shortest walk from here to the target over the scene's free tiles, or null. */
	public List<WorldPoint> pathTo(Client client, WorldPoint target) {
		Map<WorldPoint, WorldPoint> parents = new HashMap<>();
		ArrayDeque<WorldPoint> queue = new ArrayDeque<>();
		parents.put(this, this);
		queue.add(this);
		while (!queue.isEmpty()) {
			WorldPoint p = queue.poll();
			if (p.equals(target)) {
				LinkedList<WorldPoint> path = new LinkedList<>();
				for (WorldPoint at = p; !at.equals(this); at = parents.get(at)) {
					path.addFirst(at);
				}
				return path;
			}
			for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}}) {
				WorldPoint next = p.dx(d[0]).dy(d[1]);
				if (next.isInScene(client) && !client.blocked.contains(next) && !parents.containsKey(next)) {
					parents.put(next, p);
					queue.add(next);
				}
			}
		}
		return null;
	}

	/** The length of that walk, Integer.MAX_VALUE when there is none. */
	public int distanceToPath(Client client, WorldPoint target) {
		List<WorldPoint> path = pathTo(client, target);
		return path == null ? Integer.MAX_VALUE : path.size();
	}

	public boolean isInScene(Client client) {
		int sx = x - client.getBaseX();
		int sy = y - client.getBaseY();
		return sx >= 0 && sy >= 0 && sx < 104 && sy < 104;
	}

	/** The square of the given radius around this tile. */
	public WorldArea createWorldArea(int radius) {
		return new WorldArea(x - radius, y - radius, 2 * radius + 1, 2 * radius + 1, plane);
	}

	public WorldArea createWorldArea(int width, int height) {
		return new WorldArea(this, width, height);
	}

	public WorldArea toWorldArea() {
		return new WorldArea(this, 1, 1);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof WorldPoint)) {
			return false;
		}
		WorldPoint p = (WorldPoint) o;
		return p.x == x && p.y == y && p.plane == plane;
	}

	@Override
	public int hashCode() {
		return (x * 31 + y) * 31 + plane;
	}

	@Override
	public String toString() {
		return "WorldPoint(" + x + ", " + y + ", " + plane + ")";
	}
}
