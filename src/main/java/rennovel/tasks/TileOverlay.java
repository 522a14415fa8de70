/*
 * Base class for scene overlays, with helpers that turn local or world coordinates into canvas
 * shapes and draw them. getAreaPolygon builds a four-corner canvas polygon over a square of tiles.
 * It takes each corner's height by bilinear interpolation from the client's tile heights, and uses
 * the plane above for bridge tiles. The tile helpers draw the client's own tile polygon with a
 * separate outline and fill. The instance helpers use the field-injected client, so they work only
 * after injection, while the static polygon builders take a client argument.
 */
package rennovel.tasks;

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

public abstract class TileOverlay extends Overlay {
    private static int[] constants;

    static {
        initConstants();
    }
    protected final TOAConfig config;
    /**
     * Field injection fills this after the constructor returns, so the constructor and anything it
     * calls must not touch it.
     */
    @Inject
    protected Client client;

    protected void drawPolygon(Graphics2D graphics, Color color, Polygon polygon) {
        drawPolygonOutline(graphics, color, polygon, constants[3]);
    }

    public static Polygon getAreaPolygon(Client client, LocalPoint localPoint, int tileSize, int padPx, boolean foundationAreas) {
        int plane = client.getPlane();
        int minX, minY, maxX, maxY;
        if (isNonZero(foundationAreas ? 1 : 0)) {
            // This is a centered square. Its half-width is tileSize*(128+padPx)/2 local units, so
            // tileSize 3 with padPx 0 spans 192 units each way from the point.
            minX = localPoint.getX() - tileSize * (constants[2] + padPx) / constants[3];
            minY = localPoint.getY() - tileSize * (constants[2] + padPx) / constants[3];
            maxX = localPoint.getX() + tileSize * (constants[2] + padPx) / constants[3];
            maxY = localPoint.getY() + tileSize * (constants[2] + padPx) / constants[3];
        } else {
            // This is an anchored square: it starts half a padded tile below the point and extends
            // tileSize padded tiles. For example, tileSize 2 with padPx 0 gives minX = x-64 and
            // maxX = x+192, which puts the point's tile in the south-west corner.
            minX = localPoint.getX() - (constants[2] + padPx) / constants[3];
            minY = localPoint.getY() - (constants[2] + padPx) / constants[3];
            maxX = localPoint.getX() - (constants[2] + padPx) / constants[3] + tileSize * (constants[2] + padPx);
            maxY = localPoint.getY() - (constants[2] + padPx) / constants[3] + tileSize * (constants[2] + padPx);
        }

        byte[][][] tileSettings = client.getTileSettings();

        int sceneX = localPoint.getSceneX();
        int sceneY = localPoint.getSceneY();

        // The point's tile must lie inside the 104-tile scene. The last test is the same bound,
        // written as at least 104.
        if (!isNonNegative(sceneX) || !isNonNegative(sceneY) || !isLessThan(sceneX, constants[4]) || isAtLeast(sceneY, constants[4])) {
            return null;
        }

        int bridgeOffset = constants[1];

        // tiles flagged as bridges take their heights from the plane above
        if (isLessThan(plane, constants[5]) && isEqual(tileSettings[constants[0]][sceneX][sceneY] & constants[3], constants[3])) {
            bridgeOffset += constants[0];
        }

        // The bridge offset is 0 or 1, and it is added only below plane 3, so planeToUse is at
        // most 3.
        int planeToUse = plane + bridgeOffset;
        int swHeight = interpolateHeight(client, minX, minY, planeToUse);
        int seHeight = interpolateHeight(client, maxX, minY, planeToUse);
        int neHeight = interpolateHeight(client, maxX, maxY, planeToUse);
        int nwHeight = interpolateHeight(client, minX, maxY, planeToUse);

        Point swPoint = Perspective.localToCanvas(client, minX, minY, swHeight);
        Point sePoint = Perspective.localToCanvas(client, maxX, minY, seHeight);
        Point nePoint = Perspective.localToCanvas(client, maxX, maxY, neHeight);
        Point nwPoint = Perspective.localToCanvas(client, minX, maxY, nwHeight);

        // If any corner cannot be projected, the whole polygon is dropped.
        if (!isNotNull(swPoint) || !isNotNull(sePoint) || !isNotNull(nePoint) || isNull(nwPoint)) {
            return null;
        }

        // Corners are added SW, SE, NE, NW, so the outline runs around the square without crossing
        // itself.
        Polygon polygon = new Polygon();
        polygon.addPoint(swPoint.getX(), swPoint.getY());
        polygon.addPoint(sePoint.getX(), sePoint.getY());
        polygon.addPoint(nePoint.getX(), nePoint.getY());
        polygon.addPoint(nwPoint.getX(), nwPoint.getY());

        return polygon;
    }

    public void drawText(Graphics2D graphics, String text, Color textColor, Point canvasLocation) {
        if (isNotNull(canvasLocation)) {
            String fontName = FontManager.getRunescapeSmallFont().toString();
            // Style 0 is Font.PLAIN, and the size is 12.
            Font font = new Font(fontName, constants[1], constants[9]);
            graphics.setFont(font);

            Point textLocation = new Point(canvasLocation.getX(), canvasLocation.getY());
            // The black copy is drawn first, 1 pixel down and right, so the colored text covers it
            // and leaves a shadow.
            Point shadowLocation = new Point(canvasLocation.getX() + constants[0], canvasLocation.getY() + constants[0]);
            OverlayUtil.renderTextLocation(graphics, shadowLocation, text, Color.BLACK);
            OverlayUtil.renderTextLocation(graphics, textLocation, text, textColor);
        }
    }

    @Inject
    protected TileOverlay(TOAConfig config) {
        this.config = config;
        setPosition(OverlayPosition.DYNAMIC);
        setPriority(OverlayPriority.HIGH);
        setLayer(OverlayLayer.ABOVE_SCENE);
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static boolean isAtLeast(int value, int compare){
        return value >= compare;
    }

    private static boolean isNotNull(Object object){
        return object != null;
    }

    protected void drawOutlinedPolygon(Graphics2D graphics, Color color, Polygon polygon, int borderWidth, int alpha) {
        if (!isNotNull(polygon)) {
            return;
        }
        graphics.setColor(color);
        graphics.setStroke(new BasicStroke(borderWidth));
        graphics.draw(polygon);
        // The outline keeps the caller's color with that color's own alpha, and only the fill
        // takes the alpha argument. That argument must be 0 to 255, or the Color constructor
        // throws.
        Color fillColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
        graphics.setColor(fillColor);
        graphics.fill(polygon);
    }

    public static Polygon getAreaPolygon(Client client, LocalPoint localPoint, int tileSize, int padPx) {
        // This padding form always centers the square, since constants[0] is 1.
        return getAreaPolygon(client, localPoint, tileSize, padPx, constants[0] != 0);
    }

    public static Polygon getAreaPolygon(Client client, LocalPoint localPoint, int tileSize, boolean foundationAreas) {
        // This boolean form adds no padding, since constants[1] is 0.
        return getAreaPolygon(client, localPoint, tileSize, constants[1], foundationAreas);
    }

    private static boolean isNonNegative(int value){
        return value >= 0;
    }

    private static void initConstants() {
        constants = new int[11];
        constants[0] = 1;
        // This evaluates to 0: the inner OR is -1, the triple NOT turns it into 0, and the AND
        // keeps 0.
        constants[1] = ~~~((0 ^ 0 ^ (~0 ^ ~0)) | ~0) & (~0 ^ (~0 ^ ~0 ^ (0 ^ 0)));
        // Local coordinates use 128 units per tile. Shifting by 7 and masking with 127 therefore
        // split a coordinate into a tile index and an offset within that tile.
        constants[2] = 128;
        constants[3] = 2;
        constants[4] = 104;
        constants[5] = 3;
        constants[6] = 7;
        constants[7] = 127;
        constants[8] = 32;
        constants[9] = 12;
        constants[10] = 50;
    }

    private static boolean isLessThan(int value, int compare){
        return value < compare;
    }

    private static boolean isNonZero(int value){
        return value != 0;
    }

    protected void drawTile(Graphics2D graphics, WorldPoint worldPoint, Color color, int borderWidth, int borderOpacity, int fillOpacity) {
        WorldPoint playerPoint = client.getLocalPlayer().getWorldLocation();
        // Tiles 32 or more tiles from the local player are skipped before any projection.
        // WorldPoint.distanceTo gives Integer.MAX_VALUE for points on another plane, so those
        // tiles are skipped as well.
        if (isAtLeast(worldPoint.distanceTo(playerPoint), constants[8])) {
            return;
        }

        LocalPoint localPoint = LocalPoint.fromWorld(client, worldPoint);
        if (isNull(localPoint)) {
            return;
        }

        Polygon poly = Perspective.getCanvasTilePoly(client, localPoint);
        if (isNull(poly)) {
            return;
        }

        // The border and the fill share the RGB of color but take separate alphas, each from 0 to
        // 255.
        Color borderColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), borderOpacity);
        graphics.setColor(borderColor);
        graphics.setStroke(new BasicStroke(borderWidth));
        graphics.draw(poly);

        Color fillColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), fillOpacity);
        graphics.setColor(fillColor);
        graphics.fill(poly);
    }

    protected void drawPolygonOutline(Graphics2D graphics, Color color, Polygon polygon, int borderWidth) {
        if (!isNotNull(polygon)) {
            return;
        }
        graphics.setColor(color);
        graphics.setStroke(new BasicStroke(borderWidth));
        graphics.draw(polygon);
    }

    // bilinear interpolation of the tile heights around a local coordinate
    private static int interpolateHeight(Client client, int localX, int localY, int plane) {
        int tileX = localX >> constants[6];
        int tileY = localY >> constants[6];

        // Tiles outside the scene give height 0 instead of indexing outside the height array.
        if (!isNonNegative(tileX) || !isNonNegative(tileY) || !isLessThan(tileX, constants[4]) || !isLessThan(tileY, constants[4])) {
            return constants[1];
        }
        int[][][] tileHeights = client.getTileHeights();

        // This is the offset within the tile, 0 to 127, and it is used as the weight of the
        // neighbouring corner.
        int percentX = localX & constants[7];
        int percentY = localY & constants[7];
        // Addition binds tighter than the shift, so the whole weighted sum is shifted by 7, which
        // divides it by 128. With percentX 32 and heights 0 and -128, this gives (96*0 + 32*-128)
        // >> 7 = -32.
        int topHeight = (constants[2] - percentX) * tileHeights[plane][tileX][tileY] + percentX * tileHeights[plane][tileX + constants[0]][tileY] >> constants[6];
        int bottomHeight = (constants[2] - percentX) * tileHeights[plane][tileX][tileY + constants[0]] + percentX * tileHeights[plane][tileX + constants[0]][tileY + constants[0]] >> constants[6];

        // The two edge heights are blended by percentY in the same way, which gives the height at
        // the exact local point.
        return (constants[2] - percentY) * topHeight + percentY * bottomHeight >> constants[6];
    }

    protected void drawTile(Graphics2D graphics, Color color, LocalPoint localPoint) {
        if (isNull(localPoint)) {
            return;
        }

        Polygon poly = Perspective.getCanvasTilePoly(client, localPoint);
        if (isNull(poly)) {
            return;
        }

        // The outline is 1 pixel wide in color, and the fill uses alpha 50.
        drawOutlinedPolygon(graphics, color, poly, constants[0], constants[10]);
    }

    private static boolean isEqual(int value, int compare){
        return value == compare;
    }

}
