/*
 * Draws an outline and the current animation frame number on each tile that GraphicsTracker
 * reports a graphics object for, coloured by how far that animation has run. render hands off to
 * renderGraphics, which walks the tracker's point-to-tick keys, looks up the graphics object for
 * the same point and asks colorFor for the colour. Points outside the loaded scene, or without a
 * canvas polygon, are skipped. Each key of getTickByPoint is expected to have an entry in
 * getGraphicsByPoint, since its frame is read straight away.
 */
package rennovel.tasks;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import gg.normetro.rennovel.TOAConfig;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Polygon;

import net.runelite.api.GraphicsObject;
import net.runelite.api.Perspective;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.ui.overlay.OverlayUtil;

@Singleton
public class GraphicsOverlay extends TileOverlay {
	/**
	 * Filled once by initConstants in the static block below. The colour thresholds and channel
	 * values are read from here.
	 */
	private static final int[] CONSTANTS = new int[10];

	static {
		initConstants();
	}

	private final GraphicsTracker graphicsSource;

	private void renderGraphics(Graphics2D graphics) {
		for (WorldPoint target : graphicsSource.getTickByPoint().keySet()) {
			LocalPoint localPoint = LocalPoint.fromWorld(client, target);
			if (null == localPoint) {
				continue;
			}
			Polygon poly = Perspective.getCanvasTilePoly(client, localPoint);
			if (null != poly) {
				Integer t = graphicsSource.getTickByPoint().get(target);
				GraphicsObject obj = graphicsSource.getGraphicsByPoint().get(target);
				Color colour = colorFor(obj);
				int progress = obj.getFrame();
				// An object on frame CONSTANTS[0] = 13 is skipped, so neither its label nor its
				// tile is drawn.
				if (isEqual(progress, CONSTANTS[0])) {
					continue;
				}
				String progLabel = String.valueOf(progress);
				OverlayUtil.renderTextLocation(graphics, Perspective.getCanvasTextLocation(client, graphics, localPoint, progLabel, 0), progLabel, Color.WHITE);
				OverlayUtil.renderPolygon(graphics, poly, colour, colour, new BasicStroke(0.25f));
			}
		}
	}

	// Colour by animation frame: early frames green, middle orange, late red
	private Color colorFor(GraphicsObject atkObj) {
		int frame = atkObj.getFrame();
		if (frame >= CONSTANTS[2]) {
			// Frames of 12 or more become -1, which falls under 4 and so turns green. Frames 0–3
			// give green (0,255,0), 4–7 orange (255,155,55) and 8–11 red (255,0,0), each at alpha
			// 25.
			frame = CONSTANTS[3];
		}
		if (isLess(frame, CONSTANTS[4])) {
			return new Color(CONSTANTS[1], CONSTANTS[5], CONSTANTS[1], CONSTANTS[6]);
		}
		if (isLess(frame, CONSTANTS[7])) {
			return new Color(CONSTANTS[5], CONSTANTS[8], CONSTANTS[9], CONSTANTS[6]);
		}
		return new Color(CONSTANTS[5], CONSTANTS[1], CONSTANTS[1], CONSTANTS[6]);

	}

	private static void initConstants() {
		CONSTANTS[0] = 13;
		CONSTANTS[1] = 0;
		CONSTANTS[2] = 12;
		CONSTANTS[3] = -1;
		CONSTANTS[4] = 4;
		CONSTANTS[5] = 255;
		CONSTANTS[6] = 25;
		CONSTANTS[7] = 8;
		CONSTANTS[8] = 155;
		CONSTANTS[9] = 55;
	}

	@Inject
	protected GraphicsOverlay(TOAConfig config, GraphicsTracker graphicsSource) {
		// client is used by renderGraphics without a declaration here, so it comes from
		// TileOverlay.
		super(config);
		this.graphicsSource = graphicsSource;
	}

	private static boolean isEqual(int candidate, int conjZ) {
		return candidate == conjZ;
	}

	private static boolean isLess(int candidate, int conjU) {
		return candidate < conjU;
	}

	@Override
	public Dimension render(Graphics2D graphics) {
		renderGraphics(graphics);
		return null;
	}
}
