/*
 * Draws outlines each frame around the tile objects and NPCs supplied by a SpawnTracker: a yellow
 * tile polygon for each tile object, then an orange convex hull for each NPC, both with a
 * one-pixel stroke. The tracker's lists are read again on every render, so the overlay keeps no
 * state of its own.
 */
package toa.tasks;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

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

public class ObjectHighlightOverlay extends Overlay
{
    private final Client client;
    private final SpawnTracker objects;
    private final TOAConfig config;

    @Inject
    protected ObjectHighlightOverlay(Client client, SpawnTracker objects, TOAConfig config)
    {
        this.client = client;
        this.objects = objects;
        this.config = config;

        // A dynamic position with the under-widgets layer draws at scene coordinates beneath
        // interface panels.
        this.setPriority(OverlayPriority.HIGH);
        this.setPosition(OverlayPosition.DYNAMIC);
        this.setLayer(OverlayLayer.UNDER_WIDGETS);
    }

    @Override
    public Dimension render(Graphics2D graphics)
    {
        // Tile polygons are drawn first so NPC hulls land on top where they overlap.
        renderTileObjects(graphics);
        renderNpcHulls(graphics);
        return null;
    }

    private void renderNpcHulls(Graphics2D graphics)
    {
        for (NPC npc : objects.getTrackedNpcs())
        {
            Shape hull = npc.getConvexHull();
            // A missing hull skips only that NPC, not the rest of the loop.
            if (nonNull(hull))
                OverlayUtil.renderPolygon(graphics, hull, ColorScheme.BRAND_ORANGE, new BasicStroke(1));
        }
    }

    private void renderTileObjects(Graphics2D graphics)
    {
        for (TileObject obj : objects.getTileObjects())
        {
            Polygon poly = obj.getCanvasTilePoly();
            // Objects without a canvas polygon are skipped rather than drawn.
            if (isNull(poly))
                continue;

            OverlayUtil.renderPolygon(graphics, poly, ColorScheme.BRAND_YELLOW, new BasicStroke(1));
        }
    }
}
