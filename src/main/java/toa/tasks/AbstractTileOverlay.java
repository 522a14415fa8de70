/*
 * Draws tile outlines, filled tiles and shadowed text labels on the game scene for overlays that
 * extend this class. Subclasses call the protected helpers from their render code, and each helper
 * returns quietly when a point, polygon or canvas projection is missing, so callers need not check
 * first. getTilePolygon builds a scaled or offset square around a local point: it samples terrain
 * height at the four corners, uses the plane above for bridge-flagged tiles, and projects the
 * corners to the canvas. The constructor places the overlay dynamically above the scene at high
 * priority, and the injected client is read by the drawTile helpers.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;

import net.runelite.api.Client;
import net.runelite.api.Perspective;
import net.runelite.api.Point;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.ui.FontManager;
import net.runelite.client.ui.overlay.Overlay;
import net.runelite.client.ui.overlay.OverlayLayer;
import net.runelite.client.ui.overlay.OverlayPosition;
import net.runelite.client.ui.overlay.OverlayPriority;
import net.runelite.client.ui.overlay.OverlayUtil;

public abstract class AbstractTileOverlay extends Overlay {
    /**
     * Alpha out of 255 for the fill drawn by drawTile(Graphics2D, Color, LocalPoint); its outline
     * keeps the color's own alpha.
     */
    private static final int FILL_ALPHA = 50;
    protected final TOAConfig config;
    /**
     * The WorldPoint drawTile skips tiles at this distance from the local player or farther.
     */
    private static final int MAX_DISTANCE = 32;
    /**
     * Scene width and height in tiles, so valid scene coordinates run from 0 to 103.
     */
    private static final int SCENE_SIZE = 104;

    /**
     * A local tile spans 128 units, so shifting right by 7 gives the scene tile and masking with
     * 127 gives the position inside that tile.
     */
    private static final int
            LOCAL_COORD_BITS = 7,
            LOCAL_TILE_SIZE = 128;

    /**
     * Draws the label in black one pixel down and right, then in the requested color at the given
     * point, giving a drop shadow; a null location draws nothing.
     */
    public void drawTextLabel(Graphics2D g, String label, Color color, Point location) {
        if(location == null) return;
        g.setFont(new Font(FontManager.getRunescapeSmallFont().toString(), 0, 12));
        // Keeps the original point, because location is reassigned to the shadow position.
        final var old = new Point(location.getX(), location.getY());
        location = new Point(location.getX() + 1, location.getY() + 1);
        // shadow first, then the coloured text on top
        OverlayUtil.renderTextLocation(g, location, label, Color.BLACK);
        OverlayUtil.renderTextLocation(g, old, label, color);
    }

    /**
     * Outline only, with a fixed 2-pixel stroke.
     */
    protected void drawPolygon(final Graphics2D g, final Color color, final Polygon poly)    {
        drawStrokedPolygon(g, color, poly,2);
    }

    /**
     * A null polygon draws nothing; the color and stroke stay set on g afterwards.
     */
    protected void drawStrokedPolygon(final Graphics2D g, final Color color, final Polygon poly, final int strokeWidth)    {
        if (poly != null) {
            g.setColor(color);
            g.setStroke(new BasicStroke(strokeWidth));
            g.draw(poly);
        }
    }

    /**
     * Same as the full overload with an offset of zero.
     */
    public static Polygon getTilePolygon(final Client client, final LocalPoint point, final int scale, boolean centered)  {
        return getTilePolygon(client, point, scale, 0, centered);
    }

    /**
     * Same as the full overload, always centered.
     */
    public static Polygon getTilePolygon(final Client client, final LocalPoint point, final int scale, final int offset) {
        return getTilePolygon(client, point, scale, offset, true);
    }

    /**
     * Offset widens each tile edge in local units before scaling. Centered, the square spans scale
     * tiles with the point at its middle. Otherwise it starts at the anchor tile's south-west edge
     * and extends scale tiles toward larger x and y.
     */
    public static Polygon getTilePolygon(final Client client, final LocalPoint point, final int scale, final int offset, boolean centered)   {
        final int plane = client.getPlane();
        final int x1;
        final int y1;
        final int x2;
        final int y2;
        if (centered)  {
            // With scale 2 and offset 0 the half-width is 2*128/2 = 128, so a point at x 1600
            // gives x1 1472 and x2 1728.
            x1 = point.getX() - scale * (LOCAL_TILE_SIZE + offset) / 2;
            y1 = point.getY() - scale * (LOCAL_TILE_SIZE + offset) / 2;
            x2 = point.getX() + scale * (LOCAL_TILE_SIZE + offset) / 2;
            y2 = point.getY() + scale * (LOCAL_TILE_SIZE + offset) / 2;
        } else {
            // With point x 1600 and scale 2, x1 is 1536 (the tile's west edge) and x2 is 1536 +
            // 256 = 1792.
            x1 = point.getX() - (LOCAL_TILE_SIZE + offset) / 2;
            y1 = point.getY() - (LOCAL_TILE_SIZE + offset) / 2;
            x2 = point.getX() - (LOCAL_TILE_SIZE + offset) / 2 + scale * (LOCAL_TILE_SIZE + offset);
            y2 = point.getY() - (LOCAL_TILE_SIZE + offset) / 2 + scale * (LOCAL_TILE_SIZE + offset);
        }
        final byte[][][] tileSettings = client.getTileSettings();
        int tilePlane = plane;
        final int sceneX = point.getSceneX();
        final int sceneY = point.getSceneY();
        // Only the anchor tile is range-checked here; corners outside the scene get height 0 from
        // interpolateHeight.
        if (sceneX < 0 || sceneY < 0 || sceneX >= SCENE_SIZE || sceneY >= SCENE_SIZE) { return null; }

        // tiles flagged as bridges take their heights from the plane above
        if (plane < 3 && (tileSettings[1][sceneX][sceneY] & 2) == 2)
        {
            // Only planes 0 to 2 move up, so tilePlane stays within 0 to 3; the bridge flag is
            // always read from settings plane 1.
            tilePlane = plane + 1;
        }
        // Each corner gets its own height, so the polygon follows sloped ground.
        var height1 = interpolateHeight(client, x1, y1, tilePlane);
        var height2 = interpolateHeight(client, x2, y1, tilePlane);
        var height3 = interpolateHeight(client, x2, y2, tilePlane);
        var height4 = interpolateHeight(client, x1, y2, tilePlane);

        var p1 = Perspective.localToCanvas(client, x1, y1, height1);
        var p2 = Perspective.localToCanvas(client, x2, y1, height2);
        var p3 = Perspective.localToCanvas(client, x2, y2, height3);
        var p4 = Perspective.localToCanvas(client, x1, y2, height4);

        // If any corner cannot be projected to the canvas, no polygon is returned.
        if (p1 == null || p2 == null || p3 == null || p4 == null)    { return null; }

        var result = new Polygon();
        result.addPoint(p1.getX(), p1.getY());
        result.addPoint(p2.getX(), p2.getY());
        result.addPoint(p3.getX(), p3.getY());
        result.addPoint(p4.getX(), p4.getY());

        return result;
    }

    /**
     * Bilinear interpolation between the four tile-corner heights around (x, y). With xOffset 32
     * and corner heights 0 and 128, southHeight is (96*0 + 32*128) >> 7 = 32. Reads the neighbours
     * at sceneX+1 and sceneY+1.
     */
    private static int interpolateHeight(final Client client, final int x, final int y, final int z) {
        final int sceneX = x >> LOCAL_COORD_BITS;
        final int sceneY = y >> LOCAL_COORD_BITS;
        if (sceneX < 0 || sceneY < 0 || sceneX >= SCENE_SIZE || sceneY >= SCENE_SIZE)
        {
            return 0;
        }

        final int[][][] tileHeights = client.getTileHeights();
        // Subtraction binds tighter than &, so this is x & 127.
        final int xOffset = x & LOCAL_TILE_SIZE - 1;
        final int yOffset = y & LOCAL_TILE_SIZE - 1;

        final int southHeight =  ((LOCAL_TILE_SIZE - xOffset) * tileHeights[z][sceneX ][sceneY] + xOffset * tileHeights[z][sceneX  + 1][sceneY]) >> LOCAL_COORD_BITS;
        final int northHeight = ((LOCAL_TILE_SIZE - xOffset) * tileHeights[z][sceneX ][sceneY + 1] + xOffset * tileHeights[z][sceneX  + 1][sceneY + 1]) >> LOCAL_COORD_BITS;
        return ((LOCAL_TILE_SIZE - yOffset) * southHeight + yOffset * northHeight) >> LOCAL_COORD_BITS;
    }

    /**
     * The constructor fixes where and when the overlay is drawn.
     */
    @Inject
    protected AbstractTileOverlay(TOAConfig config) {
        this.config = config;
        setPosition(OverlayPosition.DYNAMIC);
        setPriority(OverlayPriority.HIGH);
        setLayer(OverlayLayer.ABOVE_SCENE);
    }

    /**
     * Field-injected after the constructor runs, so it is still null inside the constructor.
     */
    @Inject
    protected Client client;

    /**
     * Uses the game's own single-tile polygon, outlined with a 1-pixel stroke and then filled at
     * FILL_ALPHA.
     */
    protected void drawTile(Graphics2D g, Color color, LocalPoint location) {
        if (location == null) { return; }

        Polygon poly = Perspective.getCanvasTilePoly(client, location);
        if (poly == null) { return; }

        drawFilledPolygon(g, color, poly, 1, FILL_ALPHA);
    }

    /**
     * The outline uses color as given and the fill reuses its RGB with the given opacity; Color
     * rejects opacity outside 0 to 255 with an IllegalArgumentException.
     */
    protected void drawFilledPolygon(final Graphics2D g, final Color color, final Polygon polygon, final int strokeWidth, final int opacity)    {
        if (polygon != null) {
            g.setColor(color);
            g.setStroke(new BasicStroke(strokeWidth));
            g.draw(polygon);
            g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), opacity));
            g.fill(polygon);
        }
    }

    /**
     * Unlike the other drawTile, line and fill opacity are set separately here, and far or
     * unloaded points are skipped.
     */
    protected void drawTile(final Graphics2D g, final WorldPoint point, final Color color, final int strokeWidth, final int lineOpacity, final int polyOpacity)  {
        if (point.distanceTo(client.getLocalPlayer().getWorldLocation()) >= MAX_DISTANCE) {
            return;
        }

        LocalPoint lp = LocalPoint.fromWorld(client, point);
        if (lp == null) {
            return;
        }

        Polygon poly = Perspective.getCanvasTilePoly(client, lp);
        if (poly == null) {
            return;
        }

        g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), lineOpacity));
        g.setStroke(new BasicStroke(strokeWidth));
        g.draw(poly);

        g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), polyOpacity));
        g.fill(poly);
    }
}
