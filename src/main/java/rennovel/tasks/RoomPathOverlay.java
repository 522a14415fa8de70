/*
 * Draws markers for the current room on the scene: a green tile for the origin, a blue one for the
 * target and a red one for each NPC in RoomState's two NPC lists. Each marker carries a label
 * decoded once at class load. Every marker goes through drawTileLabel, which turns the world point
 * into scene and canvas coordinates and skips the marker when either conversion fails. It then
 * uses the base class's tile fill and draws the label in white. Labels 0 and 1 come from a base64
 * XOR decode and labels 2 and 3 from DES.
 */
package rennovel.tasks;

import com.google.inject.Singleton;

import gg.normetro.rennovel.TOAConfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;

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
public class RoomPathOverlay extends TileOverlay {
    private final TaskServices pathState;
    private final Client apiClient;
    private final TOAConfig toaConfig;
    private static int[] constants5;
    private static String[] labels;

    static {
        initConstants5();
        initLabels();
    }
    @Inject
    protected RoomPathOverlay(Client apiClient, TaskServices pathState, TOAConfig toaConfig) {
        super(toaConfig);
        this.apiClient = apiClient;
        this.pathState = pathState;
        this.toaConfig = toaConfig;
        setPriority(OverlayPriority.HIGH);
        setPosition(OverlayPosition.DYNAMIC);
        setLayer(OverlayLayer.ABOVE_SCENE);
    }

    public Dimension render(Graphics2D graphics2D) {
        WorldPoint origin = RoomState.getOrigin();
        if (isNotNull3(origin)) {
            drawTileLabel(graphics2D, origin, Color.GREEN, labels[constants5[0]]);
        }
        WorldPoint target = RoomState.getTarget();
        if (isNotNull3(target)) {
            drawTileLabel(graphics2D, target, Color.BLUE, labels[constants5[1]]);
        }

        // Each list is read through RoomState twice, once for the null check and once for the
        // iterator. A null list skips its markers, and an empty list draws nothing.
        if (isNotNull3(RoomState.getNpcs())) {
            Iterator iterator = RoomState.getNpcs().iterator();
            while (isNonZero4(iterator.hasNext() ? 1 : 0)) {
                WorldPoint location = ((NPC) iterator.next()).getWorldLocation();
                drawTileLabel(graphics2D, location, Color.RED, labels[constants5[2]]);
            }
        }

        if (isNotNull3(RoomState.getOtherNpcs())) {
            Iterator iterator = RoomState.getOtherNpcs().iterator();
            while (isNonZero4(iterator.hasNext() ? 1 : 0)) {
                WorldPoint location = ((NPC) iterator.next()).getWorldLocation();
                drawTileLabel(graphics2D, location, Color.RED, labels[constants5[3]]);
            }
        }

        return null;
    }

    private static boolean isNotNull3(Object object) {
        return object != null;
    }

    private static String decryptDes(String input, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] hash = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            // The digest is cut to its first 8 bytes, the key length DES takes. Mode 2 is
            // Cipher.DECRYPT_MODE. Any exception prints its stack trace and returns null.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(hash, constants5[5]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants5[2], keySpec);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initConstants5() {
        constants5 = new int[6];
        constants5[0] = 0;
        constants5[1] = 1;
        constants5[2] = 2;
        constants5[3] = 3;
        constants5[4] = 4;
        constants5[5] = 8;
    }

    /**
     * Base64-decodes the input to text, then XORs each character with the key character at the
     * same position, wrapping around the key. With a 3-character key, the fifth character (index
     * 4) uses key index 1.
     */
    private static String xorDecode(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants5[0];
        for (char c : input.toCharArray()) {
            output.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(output);
    }

    private static boolean isNonZero4(int value){
        return value != 0;
    }

    private static boolean isNull5(Object object) {
        return object == null;
    }

    private static void initLabels() {
        labels = new String[constants5[4]];
        labels[constants5[0]] = xorDecode("", "");
        labels[constants5[1]] = xorDecode("", "");
        labels[constants5[2]] = decryptDes("", "");
        labels[constants5[3]] = decryptDes("", "");
    }

    private void drawTileLabel(Graphics2D graphics, WorldPoint worldPoint, Color color,
                              String label) {

        // This is null when the point cannot be placed in the loaded scene, so markers for such
        // points are skipped.
        LocalPoint localLoc = LocalPoint.fromWorld(apiClient, worldPoint);
        if (isNull5(localLoc)) {
            return;
        }

        // The point is projected at the client's current plane. The result is null when the point
        // cannot be placed on the canvas, and then the tile is not drawn either.
        Point canvasPoint = Perspective.localToCanvas(apiClient, localLoc, apiClient.getPlane());
        if (isNull5(canvasPoint)) {
            return;
        }

        // The base drawTile uses the base class's injected client, not apiClient, and fills the
        // tile at alpha 50 inside a 1-pixel outline.
        drawTile(graphics, color, localLoc);
        OverlayUtil.renderTextLocation(graphics, canvasPoint, label, Color.WHITE);
    }

}
