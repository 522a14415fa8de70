/*
 * Highlights the tiles around the Akkha areas queued in NpcTracker2. Each area gets a 3x3 block
 * outlined in a colour set by its place in the queue. The queue is read in order and is not
 * consumed. Drawing stops after intConstants[1] areas, or earlier at the first area whose tile was
 * already drawn this frame. The static initializer fills intConstants before tileColors, so both
 * are ready before any render.
 */
package toa.tasks;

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
	private static final Color[] tileColors;
	private final TOAConfig config;
	private final Client client;
	private final NpcTracker2 tracker;
	private static int[] intConstants;

	@Inject
	protected TileHighlightOverlay(Client client, NpcTracker2 tracker, TOAConfig config) {
		this.client = client;
		this.tracker = tracker;
		this.config = config;

		setPriority(OverlayPriority.HIGH);
		setPosition(OverlayPosition.DYNAMIC);
		setLayer(OverlayLayer.UNDER_WIDGETS);
	}

	@Override
	public Dimension render(Graphics2D g) {
		renderTiles(g);

		return null;
	}

	private void renderTiles(Graphics2D g) {
		Queue<AkkhaArea> spawns = tracker.getPending();
		Set<WorldPoint> rendered = new HashSet<>();

		// k both counts the areas drawn and picks each area's colour from tileColors, so the limit
		// in intConstants[1] keeps the index inside that array.
		int k = intConstants[0];
		for (AkkhaArea elem : spawns) {
			if (k >= intConstants[1])
				break;

			WorldPoint tile = elem.toWorldPoint(client);

			// stop at the first tile that was already drawn
			if (rendered.contains(tile))
				break;

			Color color = tileColors[k];

			rendered.add(tile);
			k++;

			// x and y each run from -1 to 1, which covers the nine tiles centred on the area tile.
			for (int x = intConstants[2]; x <= intConstants[3]; x++){
				for (int y = intConstants[2]; y <= intConstants[3]; y++) {
					WorldPoint wp = tile.dx(x).dy(y);

					LocalPoint lp = LocalPoint.fromWorld(client, wp);
					if (isNull(lp))
						continue;

					// This is the centre of the area tile, not of wp, so if it is null nothing in
					// the whole block gets drawn.
					Point centerTile = Perspective.tileCenter(client, tile);

					Polygon poly = Perspective.getCanvasTilePoly(client, lp);
					if (isNotNull(poly)) {
						if (isNull(centerTile))
							continue;

						// The fill reuses the outline colour at alpha 25 (intConstants[4]), which
						// keeps it translucent over the tile.
						OverlayUtil.renderPolygon(g, poly, color, new Color(color.getRed(), color.getGreen(), color.getBlue(), intConstants[4]), new BasicStroke(1));
					}
				}
			}
		}
	}

	static {
		initInts();
		tileColors = new Color[] {
				Color.GREEN,
				Color.ORANGE,
				Color.YELLOW,
				Color.RED,
				Color.BLACK
		};
	}
	private static boolean isNotNull(final Object o2) {
		return o2 != null;
	}

	private static boolean isNull(final Object o2) {
		return o2 == null;
	}

	/**
	 * Runs once from the static block. renderTiles indexes this array directly, so it must be
	 * filled before the first frame.
	 */
	private static void initInts() {
		(intConstants = new int[8])[0] = (0x11 ^ 0x58) & ~(0x1C ^ 0x45);
		intConstants[1] = 2;
		intConstants[2] = -1;
		intConstants[3] = 1;
		intConstants[4] = 25;
		intConstants[5] = 5;
		intConstants[6] = 3;
		intConstants[7] = 4;
	}
}
