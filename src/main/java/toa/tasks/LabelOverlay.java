/*
 * Draws numbered tile markers over the game scene from the shared OverlayData on each frame.
 * render paints marked tiles, then ground-object outlines, then path tiles, then the primary and
 * secondary label maps. Later steps paint over earlier ones. Each step maps world or local
 * positions to the canvas and skips entries that don't map.
 */
package toa.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.GroundObject;
import net.runelite.api.Perspective;
import net.runelite.api.Point;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.ui.overlay.OverlayLayer;
import net.runelite.client.ui.overlay.OverlayPosition;
import net.runelite.client.ui.overlay.OverlayPriority;
import net.runelite.client.ui.overlay.OverlayUtil;

public class LabelOverlay extends AbstractTileOverlay {

    private final Client client;
    private final OverlayData data;
    private final TOAConfig config;

    @Inject
    protected LabelOverlay(final Client client, final OverlayData data, final TOAConfig config) {
        super(config);
        this.client = client;
        this.data = data;
        this.config = config;

        // A dynamic position on the under-widgets layer draws the overlay at scene coordinates,
        // beneath interface widgets.
        this.setPriority(OverlayPriority.HIGH);
        this.setPosition(OverlayPosition.DYNAMIC);
        this.setLayer(OverlayLayer.UNDER_WIDGETS);
    }

    @Override
    public Dimension render(final Graphics2D graphics) {
        this.drawNumberedTiles(graphics);
        this.drawGroundObjectMarkers(graphics);
        this.drawWorldPoints(graphics);
        this.drawAllLabels(graphics);
        // Returns no size because a dynamic overlay draws straight onto scene positions.
        return null;
    }

    /**
     * Draw numbered highlighted tiles on the map in game.
     *
     * @param graphics The graphics2D to draw on.
     */
    private void drawNumberedTiles(Graphics2D graphics) {
        final int outPutOffset = 1;
        // count starts at 1 and is raised before the null checks, so the label shown is count - 1.
        // A marked tile that is skipped still uses up its number: if the second of three tiles
        // doesn't map, the others read 1 and 3.
        int count = 1;

        for (WorldPoint tile : this.data.getMarkedTiles()) {
            count++;
            final LocalPoint local = LocalPoint.fromWorld(this.client, tile);
            if (isNull(local)) {
                continue;
            }
            // tileCenter works from the world point, while the polygon uses the local point; both
            // must be non-null before anything is drawn.
            final Point point = Perspective.tileCenter(this.client, tile);

            Polygon polygon = Perspective.getCanvasTilePoly(this.client, local);
            if (isNull(polygon)) {
                continue;
            }
            if (isNull(point)) {
                continue;
            }
            OverlayUtil.renderPolygon(graphics, polygon, Color.GREEN);
            OverlayUtil.renderTextLocation(graphics, point, String.valueOf(count - outPutOffset), Color.GREEN);
        }

    }

    /**
     * Draw world points.
     *
     * @param graphics The graphics to draw on
     */
    private void drawWorldPoints(final Graphics2D graphics) {
        final List<WorldPoint> tiles = this.data.getPathTiles();

        if (tiles.isEmpty()) {
            return;
        }

        // The label is i + 1 from the list index, so path order stays 1-based, and skipped tiles
        // leave gaps in the numbering.
        for (int i = 0; isBefore(i, tiles.size()); i++) {
            final WorldPoint point = tiles.get(i);
            final LocalPoint local = LocalPoint.fromWorld(this.client, point);

            if (isNull(local)) {
                continue;
            }

            final Point canvasPoint = Perspective.localToCanvas(this.client, local, this.client.getPlane());

            if (isNull(canvasPoint)) {
                continue;
            }

            // Red 0, green 255, blue 0 and alpha 25 give a faint translucent green fill, so the
            // white number stays readable.
            drawTile(graphics, new Color(Colors3.OFF, Colors3.ON, Colors3.OFF, Colors3.ALPHA), local);
            OverlayUtil.renderTextLocation(graphics, canvasPoint, String.valueOf(i + 1), Color.WHITE);
        }

    }

    private void drawAllLabels(final Graphics2D graphics) {
        // Secondary labels are drawn after primary ones, so if an object is in both maps its
        // secondary number is painted on top.
        drawLabels(graphics, this.data.getPrimaryLabels());
        drawLabels(graphics, this.data.getSecondaryLabels());

    }

    private void drawGroundObjectMarkers(final Graphics2D graphics) {
        for (final GroundObject object : this.data.getGroundObjects()) {
            final LocalPoint point = object.getLocalLocation();
            drawTile(graphics, Color.GREEN, point);
        }
    }

    private void drawLabels(final Graphics2D graphics, final Map<GroundObject, Integer> objects) {
        // Each key's label is the integer the map holds for it, so the numbering comes from
        // whoever fills the map rather than from iteration order.
        for (final GroundObject key : objects.keySet()) {
            final WorldPoint point = key.getWorldLocation();
            final LocalPoint local = LocalPoint.fromWorld(this.client, point);
            if (isNull(local)) {
                continue;
            }

            Point canvasPoint = Perspective.localToCanvas(this.client, local, this.client.getPlane());
            if (isNull(canvasPoint)) {
                continue;
            }

            drawTile(graphics, new Color(Colors3.OFF, Colors3.ON, Colors3.OFF, Colors3.ALPHA), local);
            OverlayUtil.renderTextLocation(graphics, canvasPoint, String.valueOf(objects.get(key)), Color.WHITE);
        }
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    private static boolean isBefore(int i, int j) {
        return i < j;
    }

    /**
     * Channel and alpha values for the shaded path and label tiles.
     */
    private static final class Colors3 {
        final static int OFF = 0;
        final static int ON = 255;
        final static int ALPHA = 25;
    }
}
