// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;

/**
 * A plain top-down projection: each scene tile is TILE pixels, north up, the local player's tile
 * at the middle of a VIEW-pixel canvas.
 */
public final class Perspective {
	public static final int TILE = 24;
	public static final int VIEW = 768;

	private Perspective() {
	}

	/**
	 * Flat top-down mapping that ignores z and the camera; RuneLite's localToCanvas projects
	 * through the 3D camera with tile heights.
	 */
	public static Point localToCanvas(Client client, int x, int y, int z) {
		if (client == null) {
			return null;
		}
		LocalPoint centre = client.getLocalPlayer() == null ? new LocalPoint(52 << 7, 52 << 7)
				: LocalPoint.fromWorld(client, client.getLocalPlayer().getWorldLocation());
		if (centre == null) {
			centre = new LocalPoint(52 << 7, 52 << 7);
		}
		int px = VIEW / 2 + (x - centre.getX()) * TILE / 128;
		int py = VIEW / 2 - (y - centre.getY()) * TILE / 128;
		return new Point(px, py);
	}

	public static Point localToCanvas(Client client, LocalPoint point, int plane) {
		return point == null ? null : localToCanvas(client, point.getX(), point.getY(), plane);
	}

	public static Polygon getCanvasTilePoly(Client client, LocalPoint point) {
		if (point == null) {
			return null;
		}
		Point sw = localToCanvas(client, point.getX() - 64, point.getY() - 64, 0);
		Point ne = localToCanvas(client, point.getX() + 64, point.getY() + 64, 0);
		if (sw == null || ne == null) {
			return null;
		}
		return new Polygon(new int[]{sw.getX(), ne.getX(), ne.getX(), sw.getX()}, new int[]{sw.getY(), sw.getY(), ne.getY(), ne.getY()}, 4);
	}

	/**
	 * zOffset is ignored here; RuneLite raises the text by it.
	 */
	public static Point getCanvasTextLocation(Client client, Graphics2D graphics, LocalPoint point, String text, int zOffset) {
		Point p = localToCanvas(client, point, 0);
		if (p == null || text == null) {
			return null;
		}
		FontMetrics metrics = graphics.getFontMetrics();
		return new Point(p.getX() - metrics.stringWidth(text) / 2, p.getY() + metrics.getAscent() / 2);
	}

	public static Point tileCenter(Client client, WorldPoint point) {
		return localToCanvas(client, LocalPoint.fromWorld(client, point), 0);
	}
}
