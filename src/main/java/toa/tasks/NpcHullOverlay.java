/*
 * Draws a blue one-pixel outline around the convex hull of each NPC that NpcTracker returns, each
 * time the overlay is rendered.
 */
package toa.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.List;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.client.ui.overlay.OverlayLayer;
import net.runelite.client.ui.overlay.OverlayPosition;
import net.runelite.client.ui.overlay.OverlayPriority;
import net.runelite.client.ui.overlay.OverlayUtil;

public class NpcHullOverlay extends AbstractTileOverlay {
    private final Client client2;
    private final NpcTracker npcSource;

    @Inject
    protected NpcHullOverlay(TOAConfig config, Client client, NpcTracker npcSource) {
        super(config);
        this.client2 = client;
        this.npcSource = npcSource;

        // It is a high-priority dynamic overlay drawn under widgets, so the outlines follow the
        // scene and are not tied to a fixed screen box.
        setPriority(OverlayPriority.HIGH);
        setPosition(OverlayPosition.DYNAMIC);
        setLayer(OverlayLayer.UNDER_WIDGETS);
    }

    @Override
    public Dimension render(Graphics2D g) {
        renderHulls(g);

        // Returns null because the overlay reports no fixed size of its own.
        return null;
    }

    private void renderHulls(Graphics2D g) {
        List<NPC> npcs = this.npcSource.getNpcs();
        for (NPC npc : npcs) {
            Shape hull = npc.getConvexHull();
            // getConvexHull can return null, and those NPCs are skipped so renderPolygon is only
            // called with a shape.
            if (isNull2(hull))
                continue;

            OverlayUtil.renderPolygon(g, hull, Color.BLUE, new BasicStroke(1));
        }
    }

    private static boolean isNull2(final Object o) {
        return o == null;
    }
}
