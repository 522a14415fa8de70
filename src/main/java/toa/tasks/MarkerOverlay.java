/*
 * Draws labelled tile markers over the game scene. On each render it reads a start point, an end
 * point and two NPC lists from EntityState. Each world position is converted to a local scene
 * point and a canvas point, where a coloured tile and a white text label are drawn. The four label
 * strings are built by a static initializer: it fills a small int table, then uses it to size and
 * index a string table. Each entry is Base64 decoded and decrypted with DES or Blowfish, keyed by
 * an MD5 digest of a per-string salt.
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
public class MarkerOverlay extends TileOverlay {
    private final Client gameClient;
    private final NpcProvider npcProvider;
    private final TOAConfig toaConfig;

    @Inject
    protected MarkerOverlay(Client gameClient, NpcProvider npcProvider, TOAConfig toaConfig) {
        super(toaConfig);
        this.gameClient = gameClient;
        this.npcProvider = npcProvider;
        this.toaConfig = toaConfig;

        // Overlay stuff
        this.setPriority(OverlayPriority.HIGH);
        // Dynamic position on the above-scene layer lets the overlay draw at any canvas coordinate
        // over the 3D scene.
        this.setPosition(OverlayPosition.DYNAMIC);
        this.setLayer(OverlayLayer.ABOVE_SCENE);
    }

    @Override
    public Dimension render(Graphics2D graphics) {
        // Each source is null-checked on its own, so any subset of markers can be drawn, and NPCs
        // from both lists share red and differ only in label.
        if (isNotNull(EntityState.getStartPoint())) {
            drawLabeledTile(graphics, EntityState.getStartPoint(), Color.GREEN, strs[0]);
        }
        if (isNotNull(EntityState.getEndPoint())) {
            // ints[1] is 1, so the end point takes the second label; ints[2] and ints[3] likewise
            // select labels 2 and 3 below.
            drawLabeledTile(graphics, EntityState.getEndPoint(), Color.BLUE, strs[ints[1]]);
        }

        if (isNotNull(EntityState.getNpcs())) {
            for (NPC npc : EntityState.getNpcs()) {
                drawLabeledTile(graphics, npc.getWorldLocation(), Color.RED, strs[ints[2]]);
            }
        }

        if (isNotNull(EntityState.getOtherNpcs())) {
            for (NPC npc : EntityState.getOtherNpcs()) {
                drawLabeledTile(graphics, npc.getWorldLocation(), Color.RED, strs[ints[3]]);
            }
        }

        return null;
    }

    private void drawLabeledTile(Graphics2D graphics, WorldPoint worldPoint, Color color, String label) {
        // fromWorld yields null when the world point lies outside the loaded scene, so such
        // markers are skipped.
        LocalPoint tilePoint = LocalPoint.fromWorld(gameClient, worldPoint);
        if (isNull(tilePoint)) {
            return;
        }

        // Projection uses the client's current plane rather than the world point's own plane; a
        // null result means the tile does not map onto the canvas.
        Point point = Perspective.localToCanvas(gameClient, tilePoint, gameClient.getPlane());
        if (isNull(point)) {
            return;
        }

        drawTile(graphics, color, tilePoint);

        OverlayUtil.renderTextLocation(graphics, point, label, Color.WHITE);
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * On any failure, such as bad Base64, a wrong key or bad padding, it prints the stack trace
     * and returns null, which leaves that label null.
     */
    private static String decryptDes(String encryptedString, String salt) {
        try {
            // MD5 yields 16 bytes, and truncating to ints[5] = 8 matches the 8-byte DES key
            // length, whereas the Blowfish variant keeps all 16 bytes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(salt.getBytes(StandardCharsets.UTF_8)), ints[5]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[2], secretKey);

            byte[] decodedBytes = Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (Exception Ex) {
            Ex.printStackTrace();
            return null;
        }
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    private static String decryptBlowfish(String encryptedString, String salt) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(salt.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(ints[2], secretKey);

            byte[] decodedBytes = Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (Exception Ex) {
            Ex.printStackTrace();
            return null;
        }
    }

    private static String[] strs;
    private static int[] ints;

    static {
        // The int table must be filled first, because the string setup reads it for the table
        // size, the indices, the cipher mode and the DES key length.
        initIntConstants();
        initStringConstants();
    }

    private static void initIntConstants() {
        ints = new int[6];
        ints[0] = 0;
        // Entries 1 to 3 come from string lengths, giving 1, 2 and 3.
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 4;
        ints[5] = 8;
    }

    private static void initStringConstants() {
        // Four slots, one for each label that render uses.
        strs = new String[ints[4]];
        strs[ints[0]] = decryptDes("6LAlBxcAXh9vIb5YOA8dGA==", "UdJEN");
        strs[ints[1]] = decryptDes("qkO99haVfe0EAXjlNVn8NA==", "POBPY");
        strs[ints[2]] = decryptDes("XW8WUnCICCzikaGs0rTOTQ==", "IVcdx");
        // This last label alone uses Blowfish and the full 16-byte digest as its key.
        strs[ints[3]] = decryptBlowfish("bTmQIgvFuVBsp+pGmRNOBA==", "hBeHu");
    }
}
