/*
 * Draws outlines over the tile objects and NPCs that ActionQueueTracker currently holds, once per
 * frame. Rendering reads both collections from that tracker without changing them, so what appears
 * on screen depends entirely on what the tracker has collected. Tile footprints are drawn before
 * NPC hulls, so an orange hull lies over any yellow tile outline it overlaps.
 */
package rennovel.tasks;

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

/**
 * Outlines tracked tile objects in yellow and the convex hulls of tracked NPCs in orange.
 */
public class NpcHullOverlay2 extends Overlay {

    private final Client client;
    private final TOAConfig config;
    private final ActionQueueTracker entities;


    /**
     * The dynamic position and under-widgets layer let the outlines follow scene coordinates while
     * game interface panels still draw above them.
     */
    @Inject
    protected NpcHullOverlay2(Client client, ActionQueueTracker entities, TOAConfig config) {
        this.client = client;
        this.entities = entities;
        this.config = config;
        setPriority(OverlayPriority.HIGH);
        setPosition(OverlayPosition.DYNAMIC);
        setLayer(OverlayLayer.UNDER_WIDGETS);
    }

    @Override
    public Dimension render(Graphics2D graphics) {
        drawTileObjectPolygons(graphics);
        drawNpcHulls(graphics);

        // No size is reported because everything is drawn at scene positions rather than inside a
        // fixed box.
        return null;
    }

    private void drawNpcHulls(final Graphics2D graphics) {
        for (final NPC entity : entities.getNpcs()) {
            final Shape hull = entity.getConvexHull();
            // NPCs whose hull is null are skipped rather than outlined.
            if (hull != null) {
                OverlayUtil.renderPolygon(graphics, hull, ColorScheme.BRAND_ORANGE, new BasicStroke(1));
            }
        }
    }

    private void drawTileObjectPolygons(final Graphics2D graphics) {
        for (final TileObject object : entities.getTileObjects()) {
            final Polygon polygon = object.getCanvasTilePoly();
            if (polygon == null) {
                continue;
            }
            OverlayUtil.renderPolygon(graphics, polygon, ColorScheme.BRAND_YELLOW, new BasicStroke(1));
        }
    }

}
