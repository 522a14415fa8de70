// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.coords;

import java.util.ArrayList;
import java.util.List;
import net.runelite.api.Locatable;

public class WorldArea {
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private final int plane;

	public WorldArea(int x, int y, int width, int height, int plane) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.plane = plane;
	}

	public WorldArea(WorldPoint southWest, int width, int height) {
		this(southWest.getX(), southWest.getY(), width, height, southWest.getPlane());
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPlane() {
		return plane;
	}

	/** The area grown by n tiles on every side. */
	public WorldArea offset(int n) {
		return new WorldArea(x - n, y - n, width + 2 * n, height + 2 * n, plane);
	}

	public boolean contains(Locatable l) {
		return contains(l.getWorldLocation());
	}

	public int distanceTo(Locatable l) {
		return distanceTo(l.getWorldLocation());
	}

	public boolean contains(WorldPoint p) {
		return p.getPlane() == plane && p.getX() >= x && p.getX() < x + width && p.getY() >= y && p.getY() < y + height;
	}

	/** Chebyshev distance from the nearest tile of the area. */
	public int distanceTo2D(WorldPoint p) {
		int dx = p.getX() < x ? x - p.getX() : Math.max(0, p.getX() - (x + width - 1));
		int dy = p.getY() < y ? y - p.getY() : Math.max(0, p.getY() - (y + height - 1));
		return Math.max(dx, dy);
	}

	public int distanceTo(WorldPoint p) {
		return p.getPlane() != plane ? Integer.MAX_VALUE : distanceTo2D(p);
	}

	public int distanceTo(WorldArea other) {
		int dx = Math.max(0, Math.max(other.x - (x + width - 1), x - (other.x + other.width - 1)));
		int dy = Math.max(0, Math.max(other.y - (y + height - 1), y - (other.y + other.height - 1)));
		return other.plane != plane ? Integer.MAX_VALUE : Math.max(dx, dy);
	}

	/** True when p is next to the area, not diagonally, and not inside it. */
	public boolean isInMeleeDistance(WorldPoint p) {
		if (p.getPlane() != plane || contains(p)) {
			return false;
		}
		boolean alongX = p.getX() >= x && p.getX() < x + width;
		boolean alongY = p.getY() >= y && p.getY() < y + height;
		return (alongX && (p.getY() == y - 1 || p.getY() == y + height))
				|| (alongY && (p.getX() == x - 1 || p.getX() == x + width));
	}

	public WorldPoint getCenter() {
		return new WorldPoint(x + (width - 1) / 2, y + (height - 1) / 2, plane);
	}

	public List<WorldPoint> toWorldPointList() {
		List<WorldPoint> list = new ArrayList<>();
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				list.add(new WorldPoint(x + i, y + j, plane));
			}
		}
		return list;
	}

	@Override
	public String toString() {
		return "WorldArea(" + x + ", " + y + ", " + width + "x" + height + ", " + plane + ")";
	}
}
