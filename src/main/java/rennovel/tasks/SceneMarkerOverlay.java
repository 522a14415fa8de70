/*
 * Draws four kinds of marker from lists and maps held in TaskServices: numbered green outlines for
 * marked world points, green tiles under ground objects, faint green tiles with white index labels
 * along path points, and faint tiles labelled with the numbers stored for primary and secondary
 * object markers. render calls the four passes in a fixed order, so later passes paint over
 * earlier ones where tiles coincide. None of the passes modifies the shared collections. Points
 * outside the loaded scene or off the canvas are skipped rather than drawn.
 */
package rennovel.tasks;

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

public class SceneMarkerOverlay extends TileOverlay {

    private final Client client;
    private final TOAConfig config;
    private final TaskServices state;

    @Inject
    protected SceneMarkerOverlay(Client client, TaskServices state, TOAConfig config) {
        super(config);
        this.client = client;
        this.state = state;
        this.config = config;
        setPriority(OverlayPriority.HIGH);
        setPosition(OverlayPosition.DYNAMIC);
        setLayer(OverlayLayer.UNDER_WIDGETS);
    }

    public Dimension render(Graphics2D graphics) {
        drawTilePolygons(graphics);
        drawGroundObjectMarkers(graphics);
        drawWorldPointLabels(graphics);
        drawSceneMarkers(graphics);
        return null;
    }

    private void drawTilePolygons(Graphics2D graphics) {
        // labels are numbered from 1
        int count = 1;
        for (WorldPoint worldPoint : state.getMarkedPoints()) {
            // count is raised before any null checks, so labels follow list position: the first
            // point gets 2 - 1 = 1, and if the second point is outside the scene the third is
            // still labelled 3.
            count++;
            LocalPoint lp = LocalPoint.fromWorld(client, worldPoint);
            if (lp != null) {
                final Point point = Perspective.tileCenter(client, worldPoint);
                final Polygon poly = Perspective.getCanvasTilePoly(client, lp);
                if (poly != null && point != null) {
                    OverlayUtil.renderPolygon(graphics, poly, Color.GREEN);
                    OverlayUtil.renderTextLocation(graphics, point, String.valueOf(count-1), Color.GREEN);
                }
            }
        }
    }

    private void drawGroundObjectMarkers(Graphics2D graphics) {
        for (GroundObject groundObject : state.getGroundObjects()) {
            LocalPoint lp = groundObject.getLocalLocation();
            drawTile(graphics, Color.GREEN, lp);
        }
    }

    private void drawWorldPointLabels(Graphics2D graphics) {
        List<WorldPoint> pointList = state.getPathPoints();
        if(pointList.isEmpty()) return;
        for (int i = 0; i < pointList.size(); i++) {
            WorldPoint worldPoint = pointList.get(i);
            LocalPoint lp = LocalPoint.fromWorld(client, worldPoint);
            if (lp == null) continue;
            Point point = Perspective.localToCanvas(client, lp, client.getPlane());
            if (point == null) continue;
            drawTile(graphics, new Color(0, 255, 0, 25), lp);
            // i + 1 is added before the empty string is appended, so index 0 shows as 1 rather
            // than 01.
            OverlayUtil.renderTextLocation(graphics, point, i + 1 + "", Color.WHITE);
        }
    }

    private void drawSceneMarkers(Graphics2D graphics) {
        drawObjectLabels(graphics, state.getPrimaryObjectMarkers());
        // Secondary markers are drawn after primary ones in the same colours, so on a shared tile
        // the secondary label ends up on top.
        drawObjectLabels(graphics, state.getSecondaryObjectMarkers());
    }

    private void drawObjectLabels(Graphics2D graphics, Map<GroundObject, Integer> objectSceneMarker) {
        for (GroundObject groundObject : objectSceneMarker.keySet()) {
            WorldPoint worldPoint = groundObject.getWorldLocation();
            LocalPoint lp = LocalPoint.fromWorld(client, worldPoint);
            if (lp == null) continue;
            Point point = Perspective.localToCanvas(client, lp, client.getPlane());
            if (point == null) continue;
            drawTile(graphics, new Color(0, 255, 0, 25), lp);
            // The label is the integer mapped to the object; a key mapped to null would show the
            // text null.
            OverlayUtil.renderTextLocation(graphics, point, objectSceneMarker.get(groundObject) + "", Color.WHITE);
        }
    }

}
