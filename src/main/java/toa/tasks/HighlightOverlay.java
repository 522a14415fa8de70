/*
 * Outlines each TileObject held by NpcTracker2 in brand yellow and each tracked NPC's convex hull
 * in brand orange. Tiles are drawn first, so NPC hulls sit on top of them. It keeps no state
 * beyond the injected references and reads the tracker's collections afresh on every render call.
 */
package toa.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.TileObject;
import net.runelite.client.ui.ColorScheme;
import net.runelite.client.ui.overlay.Overlay;
import net.runelite.client.ui.overlay.OverlayLayer;
import net.runelite.client.ui.overlay.OverlayPosition;
import net.runelite.client.ui.overlay.OverlayPriority;
import net.runelite.client.ui.overlay.OverlayUtil;

public class HighlightOverlay extends Overlay {

    private final NpcTracker2 data;
    private final TOAConfig config;
    private final Client client;

    private void renderTileHighlights(Graphics2D graphics) {
        for (TileObject object : data.getObjects()) {
            // The canvas polygon is null when the tile cannot be projected onto the screen; such
            // objects are skipped for this frame only.
            Polygon poly = object.getCanvasTilePoly();
            if(poly == null)
                continue;
            OverlayUtil.renderPolygon(graphics, poly, ColorScheme.BRAND_YELLOW, new BasicStroke(1.0F));
        }
    }

    @Override
    public Dimension render(Graphics2D graphics) {
                renderTileHighlights(graphics);
        renderNpcHulls(graphics);
        return null;
    }

    @Inject
    protected HighlightOverlay(final Client client, final NpcTracker2 data, final TOAConfig config) {
        this.client = client;
        this.data = data;
        this.config = config;

        // DYNAMIC positioning on the UNDER_WIDGETS layer draws in scene space beneath interface
        // widgets. HIGH priority sets its order relative to other overlays on that layer.
        setPriority(OverlayPriority.HIGH);
        setPosition(OverlayPosition.DYNAMIC);
        setLayer(OverlayLayer.UNDER_WIDGETS);
    }

    private void renderNpcHulls(Graphics2D graphics) {
        for (NPC npc : data.getNpcs()) {
            // A null hull cannot be outlined, so only NPCs with a non-null hull are drawn.
            Shape poly = npc.getConvexHull();
            if(poly != null)
            OverlayUtil.renderPolygon(graphics, poly, ColorScheme.BRAND_ORANGE, new BasicStroke(1.0F));
        }
    }
}
