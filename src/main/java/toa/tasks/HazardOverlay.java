/*
 * Draws colored tile highlights with white text labels at world positions read from WorldState: a
 * first point in green, a second point in blue, and every NPC of two NPC collections in red. On
 * each frame, render passes each non-null location to drawLabel, which converts it to local and
 * then canvas coordinates and stops at the first conversion that gives null. The label texts sit
 * in a static array that is decoded once when the class loads.
 */
package toa.tasks;

import com.google.inject.Singleton;

import gg.normetro.rennovel.TOAConfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Perspective;
import net.runelite.api.Point;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.ui.overlay.OverlayLayer;
import net.runelite.client.ui.overlay.OverlayPosition;
import net.runelite.client.ui.overlay.OverlayPriority;
import net.runelite.client.ui.overlay.OverlayUtil;

@Singleton
public class HazardOverlay extends TileOverlay {
   private final TOAConfig pluginConfig;
   private final Client gameClient;
   private final OverlayData data;

   /**
    * The client is kept in a separate field from the one injected into TileOverlay. drawLabel
    * converts coordinates with this field, while drawTile uses the inherited one.
    */
   @Inject
   protected HazardOverlay(Client client, OverlayData data, TOAConfig config) {
      super(config);
      this.gameClient = client;
      this.data = data;
      this.pluginConfig = config;
      setPriority(OverlayPriority.HIGH);
      setPosition(OverlayPosition.DYNAMIC);
      setLayer(OverlayLayer.ABOVE_SCENE);
   }

   @Override
   public Dimension render(Graphics2D graphics) {
      // A null collection skips its whole loop, and an empty one draws nothing. Each getter is
      // called twice, once for the check and once for the value.
      if (isNotNull(WorldState.getFirstPoint())) {
         drawLabel(graphics, WorldState.getFirstPoint(), Color.GREEN, strings[0]);
      }
      if (isNotNull(WorldState.getSecondPoint())) {
         drawLabel(graphics, WorldState.getSecondPoint(), Color.BLUE, strings[1]);
      }
      if (isNotNull(WorldState.getOtherNpcs())) {
         for (NPC npc : WorldState.getOtherNpcs()) {
            drawLabel(graphics, npc.getWorldLocation(), Color.RED, strings[2]);
         }
      }
      if (isNotNull(WorldState.getNpcs())) {
         for (NPC npc : WorldState.getNpcs()) {
            drawLabel(graphics, npc.getWorldLocation(), Color.RED, strings[3]);
         }
      }
      return null;
   }

   /**
    * Tile and text are drawn together or not at all. A point that LocalPoint.fromWorld cannot
    * place in the scene, or that cannot be projected onto the canvas on the client's current
    * plane, draws nothing.
    */
   private void drawLabel(Graphics2D graphics, WorldPoint point, Color color, String text) {

      LocalPoint localPoint = LocalPoint.fromWorld(gameClient, point);
      if (isNull(localPoint))
         return;

      Point textPoint = Perspective.localToCanvas(gameClient, localPoint, gameClient.getPlane());
      if (isNull(textPoint))
         return;

      drawTile(graphics, color, localPoint);
      OverlayUtil.renderTextLocation(graphics, textPoint, text, Color.WHITE);
   }


   /**
    * Indexes 0 to 3 hold the labels for the first point, the second point, the other NPCs and the
    * NPCs, in that order.
    */
   private static String[] strings;
   private static int[] constants;

   static {
      HazardOverlay.initConstants();
      HazardOverlay.initStrings();
   }

   /**
    * The key is hashed, and the digest is used as the secret key bytes. The input is
    * Base64-decoded and decrypted with mode 2, which is Cipher.DECRYPT_MODE. Any exception is
    * printed and null is returned.
    */
   private static String decryptWithKey(String encoded, String key) {
      try {
         SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(2, secretKey);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception ignored) {
         ignored.printStackTrace();
      }
      return null;
   }

   /**
    * Each Base64-decoded character is XORed with the key character at its index modulo the key
    * length. For example, with a two-character key, the third character uses key index 2 % 2 = 0.
    */
   private static String xorDecode(String encoded, String key) {
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder result = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int index = 0;
      for (char ch : encoded.toCharArray()) {
         result.append((char) (ch ^ keyChars[index % keyChars.length]));
         index++;
      }
      return String.valueOf(result);
   }

   /**
    * Arrays.copyOf truncates or zero-pads the key digest to constants[5] (8) bytes before it is
    * used as the DES key. A failure prints the stack trace and returns null.
    */
   private static String decryptDes(String encoded, String key) {
      try {
         SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[5]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(2, secretKey);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception ignored) {
         ignored.printStackTrace();
      }
      return null;
   }

   /**
    * A decoding failure leaves only its own entry null.
    */
   private static void initStrings() {
      HazardOverlay.strings = new String[4];
      HazardOverlay.strings[0] = xorDecode("", "");
      HazardOverlay.strings[1] = decryptWithKey("", "");
      HazardOverlay.strings[2] = decryptDes("", "");
      HazardOverlay.strings[3] = decryptWithKey("", "");
   }

   private static boolean isNotNull(Object o) {
      return o != null;
   }

   private static boolean isNull(Object o) {
      return o == null;
   }

   /**
    * Indexes 0 to 4 hold their own index. Only index 5 is read in this class.
    */
   private static void initConstants() {
      HazardOverlay.constants = new int[6];
      HazardOverlay.constants[0] = 0;
      HazardOverlay.constants[1] = 1;
      HazardOverlay.constants[2] = 2;
      HazardOverlay.constants[3] = 3;
      HazardOverlay.constants[4] = 4;
      HazardOverlay.constants[5] = 8;
   }
}
