/*
 * Draws tile markers for the room state kept in the shared OverlayData. Each frame, render paints
 * four layers in a fixed order: numbered green outlines on the lit plates, green tiles under every
 * recorded ground object, numbered translucent tiles on the relative points, and tick counts over
 * the primary and secondary ground-object maps. In each layer, a point that is outside the loaded
 * scene or has no canvas position is skipped. The client and drawTile are inherited from
 * TileOverlay.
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

import net.runelite.api.GroundObject;
import net.runelite.api.Perspective;
import net.runelite.api.Point;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.ui.overlay.OverlayLayer;
import net.runelite.client.ui.overlay.OverlayPosition;
import net.runelite.client.ui.overlay.OverlayPriority;
import net.runelite.client.ui.overlay.OverlayUtil;

public class GroundObjectOverlay extends TileOverlay {

    private final OverlayData data;

    @Inject
    protected GroundObjectOverlay(final OverlayData data, final TOAConfig config) {
        super(config);
        this.data = data;

        setPriority(OverlayPriority.HIGH);
        setPosition(OverlayPosition.DYNAMIC);
        setLayer(OverlayLayer.UNDER_WIDGETS);
    }

    public Dimension render(Graphics2D graphics) {
        renderTileCenters(graphics);
        renderGroundLocations(graphics);
        renderPoints(graphics);
        renderAllGroundObjects(graphics);
        return null;
    }

    private void renderPoints(final Graphics2D graphics) {
        final List<WorldPoint> relPoints = data.getRelativePoints();
        
        if (relPoints.isEmpty()) {
            return;
        }
        
        // An alpha of 25 out of 255 keeps the fill faint, so the tile and anything on it stay
        // visible.
        final Color color = new Color(0, 255, 0, 25) ;
        
        for (int i = 0 ; i < relPoints.size(); i++) {
            WorldPoint wp = relPoints.get(i);
            LocalPoint lp = LocalPoint.fromWorld(client, wp);
            
            if(lp == null) {
                continue;
            }

            Point p = Perspective.localToCanvas(client, lp, client.getPlane());
            
            if(p == null) {
                continue;
            }
            
            drawTile(graphics, color, lp);            
            // Labels count from 1 in list order, so the first relative point shows "1".
            final String text = String.valueOf(i + 1);
            OverlayUtil.renderTextLocation(graphics, p, text, Color.WHITE);
        }
    }
    
    private void renderGroundObjects(final Graphics2D graphics,final Map<GroundObject, Integer> map) {
        for(GroundObject go : map.keySet()) {
            WorldPoint wp = go.getWorldLocation();
            LocalPoint lp = LocalPoint.fromWorld(client, wp);
            if (lp == null) {
                continue;
            }
            
            Point p = Perspective.localToCanvas(client, lp, client.getPlane());
            if (p == null) {
                continue;
            }
            
            final Color color = new Color(0, 255, 0, 25) ;
            drawTile(graphics, color, lp);
            
            // The label is whatever tick value the map holds for that object. Both maps are drawn
            // the same way, and the secondary map is drawn after the primary.
            Integer ticks = map.get(go);
            final String text = String.valueOf(ticks);
            OverlayUtil.renderTextLocation(graphics, p, text, Color.WHITE);
        }
    }
    
    private void renderAllGroundObjects(final Graphics2D graphics)
    {
        renderGroundObjects(graphics,data.getPrimaryGroundObjectTicks());
        renderGroundObjects(graphics,data.getSecondaryGroundObjectTicks());
    }

    private void renderTileCenters(Graphics2D graphics) {
        // count goes up before any skip, so each label is the tile's place in markedTiles even
        // when earlier tiles are off screen. Trace: the first tile makes count 2 and shows "1";
        // the third makes count 4 and shows "3". markedTiles keeps insertion order, which is the
        // order the plates lit.
        int count = 1;
        for (WorldPoint wp : data.getMarkedTiles()) {
            count++;
            LocalPoint lp = LocalPoint.fromWorld(client, wp);
            if (lp == null) {
                continue;
            }
            Point p = Perspective.tileCenter(client, wp);
            Polygon poly = Perspective.getCanvasTilePoly(client, lp);

            if (poly == null) {
                continue;
            }
            
            if (p == null) {
                continue;
            }

            OverlayUtil.renderPolygon(graphics, poly, Color.GREEN);
            final String text = String.valueOf(count - 1);
            OverlayUtil.renderTextLocation(graphics, p, text, Color.GREEN);
        }
    }

    private void renderGroundLocations(Graphics2D graphics) {
        for (GroundObject go : data.getGroundObjects()) {
            LocalPoint lp = go.getLocalLocation();
            drawTile(graphics, Color.GREEN, lp);
        }
    }
}
