/*
 * Turns scene positions into canvas polygons and paints them with an outline and a translucent
 * fill, as the base for tile-highlighting overlays. drawTile and drawWorldTile project a single
 * tile through Perspective. getAreaPolygon builds a square spanning one or more tiles from four
 * corners, and each corner is raised to terrain height by interpolateHeight before projection. The
 * injected client field must be set before any instance drawing method runs, while the static
 * polygon builders take the client as a parameter.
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

public abstract class TileOverlay extends Overlay {
   protected final TOAConfig config;
   @Inject
   protected Client client;

   @Inject
   protected TileOverlay(TOAConfig config) {
      this.config = config;
      this.setPosition(OverlayPosition.DYNAMIC);
      this.setPriority(OverlayPriority.HIGH);
      this.setLayer(OverlayLayer.ABOVE_SCENE);
   }

   /**
    * The style is fixed: a one-pixel outline in the given color, then a fill in the same color
    * with alpha 50 out of 255.
    */
   protected void drawTile(Graphics2D graphics, Color color, LocalPoint point) {
      if (isNull(point))
         return;
      Polygon poly = Perspective.getCanvasTilePoly(client, point);
      if (isNull(poly))
         return;
      drawPolygon(graphics, color, poly, 1, 50);
   }

   /**
    * Tiles 32 or more tiles away from the local player, measured by WorldPoint.distanceTo, are
    * skipped. Outline and fill alpha replace any alpha that color carries.
    */
   protected void drawWorldTile(Graphics2D graphics, WorldPoint point, Color color, int strokeWidth, int outlineAlpha, int fillAlpha) {
      int distanceToPlayer = point.distanceTo(client.getLocalPlayer().getWorldLocation());
      if (isAtLeast(distanceToPlayer, 32)) {
         return;
      }

      LocalPoint localPoint = LocalPoint.fromWorld(client, point);
      if (isNull(localPoint))
         return;
      Polygon poly = Perspective.getCanvasTilePoly(client, localPoint);
      if (isNull(poly))
         return;
      graphics.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), outlineAlpha));
      graphics.setStroke(new BasicStroke(strokeWidth));
      graphics.draw(poly);
      graphics.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), fillAlpha));
      graphics.fill(poly);
   }

   /**
    * The outline keeps the alpha of color, and only the fill uses fillAlpha. The fill is painted
    * after the outline, so it covers the inner half of the stroke.
    */
   protected void drawPolygon(Graphics2D graphics, Color color, Polygon poly, int strokeWidth, int fillAlpha) {
      if (isNotNull(poly)) {
         graphics.setColor(color);
         graphics.setStroke(new BasicStroke(strokeWidth));
         graphics.draw(poly);
         graphics.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), fillAlpha));
         graphics.fill(poly);
      }
   }

   protected void drawOutline(Graphics2D graphics, Color color, Polygon poly, int strokeWidth) {
      if (isNotNull(poly)) {
         graphics.setColor(color);
         graphics.setStroke(new BasicStroke(strokeWidth));
         graphics.draw(poly);
      }
   }

   protected void drawOutline(Graphics2D graphics, Color color, Polygon poly) {
      drawOutline(graphics, color, poly, 2);
   }

   public static Polygon getTilePolygon(Client client, LocalPoint point, int size, boolean centered) {
      return getAreaPolygon(client, point, size, 0, centered);
   }

   public static Polygon getTilePolygon(Client client, LocalPoint point, int size, int radiusOffset) {
      return getAreaPolygon(client, point, size, radiusOffset, true);
   }

   /**
    * Local coordinates use 128 units per tile, and radiusOffset widens or narrows each tile's
    * span. Centered, the square has side size*(128+radiusOffset) around root: with root x 6464,
    * size 3 and offset 0, swX = 6464-192 = 6272 and neX = 6656. Not centered, root's tile is the
    * south-west tile and the square extends north and east: swX = 6464-64 = 6400 and neX =
    * 6400+384 = 6784.
    */
   public static Polygon getAreaPolygon(Client client, LocalPoint root, int size, int radiusOffset, boolean centered) {
      int plane = client.getPlane();

      int swX;
      int swY;
      int neX;
      int neY;
      if (centered) {
         swX = root.getX() - size * (128 + radiusOffset) / 2;
         swY = root.getY() - size * (128 + radiusOffset) / 2;
         neX = root.getX() + size * (128 + radiusOffset) / 2;
         neY = root.getY() + size * (128 + radiusOffset) / 2;
      } else {
         swX = root.getX() - (128 + radiusOffset) / 2;
         swY = root.getY() - (128 + radiusOffset) / 2;
         neX = root.getX() - (128 + radiusOffset) / 2 + size * (128 + radiusOffset);
         neY = root.getY() - (128 + radiusOffset) / 2 + size * (128 + radiusOffset);
      }

      int sceneX = root.getSceneX();
      int sceneY = root.getSceneY();
      byte[][][] tileSettings = client.getTileSettings();

      // The scene is 104 tiles square. Only root is checked here, before tileSettings is indexed;
      // corners outside the scene get height 0 from interpolateHeight instead.
      if (isNegative(sceneX) || isNegative(sceneY)
              || isAtLeast(sceneX, 104) || isAtLeast(sceneY, 104))
         return null;

      // Use the plane above when the tile on plane 1 carries the bridge flag
      plane = isLessThan(plane, 3) && intEquals(tileSettings[1][sceneX][sceneY] & 2, 2) ? plane + 1 : plane;

      // Each corner is sampled on its own, so the polygon follows sloped ground.
      int swHeight = interpolateHeight(client, swX, swY, plane);
      int seHeight = interpolateHeight(client, neX, swY, plane);
      int neHeight = interpolateHeight(client, neX, neY, plane);
      int nwHeight = interpolateHeight(client, swX, neY, plane);

      Point sw = Perspective.localToCanvas(client, swX, swY, swHeight);
      Point se = Perspective.localToCanvas(client, neX, swY, seHeight);
      Point ne = Perspective.localToCanvas(client, neX, neY, neHeight);
      Point nw = Perspective.localToCanvas(client, swX, neY, nwHeight);

      // If any corner fails to project, the method returns null. drawPolygon and drawOutline then
      // draw nothing.
      if (isNull(sw) || isNull(se) || isNull(ne) || isNull(nw))
         return null;

      // Adding the corners in the order SW, SE, NE, NW traces the perimeter, so no edges cross.
      Polygon poly = new Polygon();

      poly.addPoint(sw.getX(), sw.getY());
      poly.addPoint(se.getX(), se.getY());
      poly.addPoint(ne.getX(), ne.getY());
      poly.addPoint(nw.getX(), nw.getY());

      return poly;
   }

   public void drawText(Graphics2D graphics, String text, Color color, Point point) {
      if (isNotNull(point)) {
         graphics.setFont(new Font(FontManager.getRunescapeSmallFont().toString(), Font.PLAIN, 12));
         Point textPoint = new Point(point.getX(), point.getY());
         // The black copy, offset one pixel right and down, is drawn first, so the colored text on
         // top gets a shadow.
         OverlayUtil.renderTextLocation(graphics, new Point(point.getX() + 1, point.getY() + 1), text, Color.BLACK);
         OverlayUtil.renderTextLocation(graphics, textPoint, text, color);
      }
   }

   private static boolean intEquals(int a, int b) {
      return a == b;
   }

   private static boolean isNegative(int a) {
      return a < 0;
   }

   private static boolean isNotNull(Object o) {
      return o != null;
   }

   private static boolean isAtLeast(int a, int b) {
      return a >= b;
   }

   private static boolean isNull(Object o) {
      return o == null;
   }

   private static boolean isLessThan(int a, int b) {
      return a < b;
   }

   // Bilinear interpolation of the tile heights around a local coordinate
   private static int interpolateHeight(Client client, int x, int y, int z) {
      // Shifting right by 7 divides by 128 to get the tile index, and masking with 127 gives the
      // offset within the tile, from 0 to 127. For example, x = 6464 gives tile 50 with u = 64.
      int sceneX = x >> 7;
      int sceneY = y >> 7;
      if (isNegative(sceneX) || isNegative(sceneY) || isAtLeast(sceneX, 104) || isAtLeast(sceneY, 104))
         return 0;
      int[][][] tileHeights = client.getTileHeights();
      int u = x & 127;
      int v = y & 127;
      // Addition binds tighter than the shift, so the whole weighted sum is divided by 128. With u
      // = 64, the result is the average of the two neighbouring heights.
      int southHeight = u * tileHeights[z][sceneX + 1][sceneY] + (128 - u) * tileHeights[z][sceneX][sceneY] >> 7;
      int northHeight = (128 - u) * tileHeights[z][sceneX][sceneY + 1] + u * tileHeights[z][sceneX + 1][sceneY + 1] >> 7;
      // The south and north rows are blended by v, in the same way that u blended each row.
      return (128 - v) * southHeight + v * northHeight >> 7;
   }
}
