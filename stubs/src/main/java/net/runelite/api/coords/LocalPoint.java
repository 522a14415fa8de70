// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.coords;

import net.runelite.api.Client;

/** A point of the loaded scene in 1/128 tile units (a tile's centre is +64). */
public final class LocalPoint {
	private final int x;
	private final int y;

	public LocalPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public static LocalPoint fromWorld(Client client, WorldPoint p) {
		// Points outside the 104x104 scene still convert here; RuneLite's fromWorld gives null for
		// them.
		if (client == null || p == null || p.getPlane() != client.getPlane()) {
			return null;
		}
		return new LocalPoint(((p.getX() - client.getBaseX()) << 7) + 64, ((p.getY() - client.getBaseY()) << 7) + 64);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getSceneX() {
		return x >> 7;
	}

	public int getSceneY() {
		return y >> 7;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LocalPoint && ((LocalPoint) o).x == x && ((LocalPoint) o).y == y;
	}

	@Override
	public int hashCode() {
		return x * 31 + y;
	}
}
