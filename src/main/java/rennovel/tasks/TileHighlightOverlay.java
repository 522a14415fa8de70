/*
 * Highlights the 3x3 block of tiles around the points of queued AkkhaAttack entries from
 * ActionQueueTracker, drawn in queue order. At most two attacks are drawn per frame, the first in
 * green and the second in orange. Drawing stops at the first attack whose point repeats one
 * already drawn.
 */
package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.Perspective;
import net.runelite.api.Point;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.ui.overlay.Overlay;
import net.runelite.client.ui.overlay.OverlayLayer;
import net.runelite.client.ui.overlay.OverlayPosition;
import net.runelite.client.ui.overlay.OverlayPriority;
import net.runelite.client.ui.overlay.OverlayUtil;

public class TileHighlightOverlay extends Overlay {
	private static final int[] CONSTANTS = new int[8];

	static {
		initConstants();
	}

	/**
	 * colourChoice indexes this array and stays below CONSTANTS[1] = 2 while drawing, so only the
	 * first two entries are picked.
	 */
	private static final Color[] colors = {Color.GREEN, Color.ORANGE, Color.YELLOW, Color.RED, Color.BLACK};
	private final Client client;
	private final ActionQueueTracker tracker;
	private final TOAConfig config;

	private void renderTiles(Graphics2D g) {
		Queue<AkkhaAttack> todo = tracker.getQueue();
		Set<WorldPoint> seen = new HashSet<>();
		int colourChoice = CONSTANTS[0];
		for (AkkhaAttack attack : todo) {
			// Ends the pass after two attacks.
			if (colourChoice >= CONSTANTS[1]) {
				break;
			}
			WorldPoint point = attack.getWorldPoint(client);
			// stop at the first tile that was already drawn
			if (seen.contains(point)) {
				// Later attacks go undrawn even when their points differ. For a queue with points
				// A, A, B, only A is drawn.
				break;
			}
			Color colour = colors[colourChoice];
			seen.add(point);
			colourChoice++;
			// 3x3 area around the point
			for (int atkRange = CONSTANTS[2]; atkRange <= CONSTANTS[3]; ++atkRange) {
				for (int i = CONSTANTS[2]; i <= CONSTANTS[3]; ++i) {
					WorldPoint p = point.dx(atkRange).dy(i);
					LocalPoint localPoint = LocalPoint.fromWorld(client, p);
					if (null == localPoint) {
						continue;
					}
					// tileCenter is taken for the attack's centre point, not for p. It serves only
					// as a null check before drawing.
					Point metaLocalPoint = Perspective.tileCenter(client, point);
					Polygon poly = Perspective.getCanvasTilePoly(client, localPoint);
					if (null != poly) {
						if (null != metaLocalPoint) {
							// The outline uses the full colour, and the fill uses the same RGB at
							// alpha CONSTANTS[4] = 25.
							OverlayUtil.renderPolygon(g, poly, colour, new Color(colour.getRed(), colour.getGreen(), colour.getBlue(), CONSTANTS[4]), new BasicStroke((1)));
						}
					}
				}
			}
		}
	}

	@Inject
	protected TileHighlightOverlay(Client client, ActionQueueTracker tracker, TOAConfig config) {
		this.client = client;
		this.tracker = tracker;
		this.config = config;
		setPriority(OverlayPriority.HIGH);
		setPosition(OverlayPosition.DYNAMIC);
		setLayer(OverlayLayer.UNDER_WIDGETS);
	}

	@Override
	public Dimension render(Graphics2D graphics) {
		renderTiles(graphics);
		return null;
	}

	private static void initConstants() {
		CONSTANTS[0] = 0;
		CONSTANTS[1] = 2;
		CONSTANTS[2] = -1;
		CONSTANTS[3] = 1;
		CONSTANTS[4] = 25;
		CONSTANTS[5] = 5;
		CONSTANTS[6] = 3;
		CONSTANTS[7] = 4;
	}
}
