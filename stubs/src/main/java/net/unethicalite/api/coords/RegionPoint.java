// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.coords;

import net.runelite.api.coords.WorldPoint;

/** A tile given by its region and its place inside that region. */
public final class RegionPoint {
	private final int x;
	private final int y;
	private final int plane;
	private final int regionId;

	public RegionPoint(int x, int y, int plane, int regionId) {
		this.x = x;
		this.y = y;
		this.plane = plane;
		this.regionId = regionId;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getPlane() {
		return plane;
	}

	public int getRegionId() {
		return regionId;
	}

	public WorldPoint toWorld() {
		return WorldPoint.fromRegion(regionId, x, y, plane);
	}
}
