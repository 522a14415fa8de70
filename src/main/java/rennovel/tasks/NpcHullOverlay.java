/*
 * Outlines in blue, with a 1-pixel stroke, the convex hull of every NPC that NpcTracker currently
 * returns. NPCs with no hull are skipped. The constructor makes the overlay high priority,
 * dynamically positioned and drawn under widgets.
 */
package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Iterator;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.client.ui.overlay.OverlayLayer;
import net.runelite.client.ui.overlay.OverlayPosition;
import net.runelite.client.ui.overlay.OverlayPriority;
import net.runelite.client.ui.overlay.OverlayUtil;

public class NpcHullOverlay extends TileOverlay {
	private final NpcTracker npcTracker;

	private void renderHulls(Graphics2D g) {
		Iterator<NPC> npcIt = npcTracker.getNpcs().iterator();
		while (npcIt.hasNext()) {
			Shape h = npcIt.next().getConvexHull();
			// A null hull is skipped rather than passed to renderPolygon.
			if (null == h) {
				continue;
			}
			OverlayUtil.renderPolygon(g, h, Color.BLUE, new BasicStroke(1.0F));
		}
	}

	@Override
	public Dimension render(Graphics2D graphics) {
		renderHulls(graphics);
		return null;
	}

	@Inject
	protected NpcHullOverlay(TOAConfig config, Client client, NpcTracker npcSource) {
		super(config);
		client2 = client;
		npcTracker = npcSource;
		// These three settings place the drawing in the game scene below interface widgets.
		setPriority(OverlayPriority.HIGH);
		setPosition(OverlayPosition.DYNAMIC);
		setLayer(OverlayLayer.UNDER_WIDGETS);
	}

	private final Client client2;
}
