/*
 * Draws a translucent coloured tile and a white frame number at each world point that
 * GraphicsTracker tracks, so the animation stage of the graphics object there can be read at a
 * glance. drawFrames walks the keys of the spawn-tick map and looks up the primary object at the
 * same point. It then asks frameColor for a green, orange or red fill based on that object's
 * current frame.
 */
package toa.tasks;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import gg.normetro.rennovel.TOAConfig;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Polygon;

import net.runelite.api.GraphicsObject;
import net.runelite.api.Perspective;
import net.runelite.api.Point;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.ui.overlay.OverlayUtil;

@Singleton
public class GraphicsObjectOverlay extends TileOverlay {

    /**
     * Shared tracker whose spawn-tick and primary-object maps are both keyed by world point. Each
     * spawn-tick key must also be a primary-object key, because drawFrames calls getFrame on the
     * looked-up object without a null check.
     */
    private final GraphicsTracker data;

        /**
         * Returns null, so the overlay reports no size of its own.
         */
        public Dimension render(Graphics2D graphics) {
        drawFrames(graphics);

        return null;
    }
                                
    /* Returns the color representative of the GraphicsObject's current frame */
    private Color frameColor(final GraphicsObject graphicsObject) {

        // Frames 0–3 give green, 4–7 orange and 8–11 red. Frames of 12 and above are reset to -1,
        // so they fall into green: frame 5 is orange and frame 12 is green.
        int frame = graphicsObject.getFrame();
        // Frames from 12 on are treated like the first stage
        if (frame >= 12)
            frame = -1;
            
        // All three colours use alpha 25 of 255, so the tile stays mostly see-through.
        if (frame < 4) {  // Green
            return new Color(0, 255, 
                             0, 25);
        } else if (frame < 8) { // Orange
            return new Color(255, 155, 
                             55, 25);
        } else {  // Red
            return new Color(255, 0, 
                             0, 25);
        }        
    }

    @Inject
    protected GraphicsObjectOverlay(final TOAConfig config, final GraphicsTracker data) {
        super(config);
        this.data = data;
    }    

    private void drawFrames(final Graphics2D graphics) {
        for (WorldPoint wp : data.getSpawnTicks().keySet()) {
            // A point outside the loaded scene has no local point, and a point that cannot be
            // projected has no canvas polygon; both cases are skipped for this frame.
            LocalPoint lp = LocalPoint.fromWorld(client, wp);
            if (lp == null) {
                continue;
            }
            Polygon tilePoly = Perspective.getCanvasTilePoly(client, lp);
            if (tilePoly == null) {
                continue;
            }         

            Integer spawnTime = data.getSpawnTicks().get(wp); 
            GraphicsObject graphicsObject = data.getPrimaryObjects().get(wp);            
            int frame = graphicsObject.getFrame();
            Color color = frameColor(graphicsObject);

            // Frame 13 draws nothing, neither number nor tile, although frameColor would already
            // have mapped it to green.
            if (frame == 13) {
                continue;
            }                 

            // Draw the text above the tile
   		    final String text = String.valueOf(frame);
            // The label is the raw frame number, placed over the tile with a zero height offset.
            Point textSpawn = Perspective.getCanvasTextLocation(client, graphics, lp, text, 0);
            OverlayUtil.renderTextLocation(graphics, textSpawn, text, Color.WHITE);

            // Draw the poly
            OverlayUtil.renderPolygon(graphics, tilePoly, color, color, new BasicStroke(0.25f));
        }
    }    
}
