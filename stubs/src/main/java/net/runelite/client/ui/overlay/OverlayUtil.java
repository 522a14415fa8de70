// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.ui.overlay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import net.runelite.api.Point;

public final class OverlayUtil {
	private OverlayUtil() {
	}

	public static void renderPolygon(Graphics2D graphics, Shape poly, Color color) {
		renderPolygon(graphics, poly, color, new Color(0, 0, 0, 50), new BasicStroke(2));
	}

	public static void renderPolygon(Graphics2D graphics, Shape poly, Color color, Stroke stroke) {
		renderPolygon(graphics, poly, color, new Color(0, 0, 0, 50), stroke);
	}

	public static void renderPolygon(Graphics2D graphics, Shape poly, Color color, Color fill, Stroke stroke) {
		if (poly == null) {
			return;
		}
		graphics.setColor(color);
		Stroke old = graphics.getStroke();
		graphics.setStroke(stroke);
		graphics.draw(poly);
		graphics.setColor(fill);
		graphics.fill(poly);
		graphics.setStroke(old);
	}

	public static void renderTextLocation(Graphics2D graphics, Point location, String text, Color color) {
		if (location == null || text == null || text.isEmpty()) {
			return;
		}
		graphics.setColor(Color.BLACK);
		graphics.drawString(text, location.getX() + 1, location.getY() + 1);
		// The color is used as given; RuneLite's version forces it fully opaque.
		graphics.setColor(color);
		graphics.drawString(text, location.getX(), location.getY());
	}
}
