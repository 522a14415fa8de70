/*
 * Labels points and NPCs held by WorldState on the scene: an origin point in green, a target point
 * in blue, and two NPC lists in red, each drawn as a filled tile with white text on top. The label
 * texts sit in a static array filled once when the class loads. The static initializer calls
 * initConstants4 before initStrings, since initStrings indexes constantsT. Each render call reads
 * WorldState afresh.
 */
package toa.tasks;

import com.google.inject.Singleton;

import gg.normetro.rennovel.TOAConfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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

/**
 * One shared instance is injected wherever this overlay is requested.
 */
@Singleton
public class TobInfoOverlay extends AbstractTileOverlay {
    private final Client client5;
    private final RoomData roomData;
    private final TOAConfig config4;
    /**
     * These placement settings match the ones the superclass constructor already applies.
     */
    @Inject
    protected TobInfoOverlay(final Client client5, final RoomData roomData, final TOAConfig c) {
        super(c);
        this.client5 = client5;
        this.roomData = roomData;
        config4 = c;
        setPriority(OverlayPriority.HIGH);
        setPosition(OverlayPosition.DYNAMIC);
        setLayer(OverlayLayer.ABOVE_SCENE);
    }

    @Override
    public Dimension render(Graphics2D d) {
        // Each WorldState source is null-checked before it is drawn.
        if (isNotNull3(WorldState.getOriginPoint())) {
            drawWorldLabel(d, WorldState.getOriginPoint(), Color.GREEN, strings[zero]);
        }
        if (isNotNull3(WorldState.getTargetPoint())) {
            drawWorldLabel(d, WorldState.getTargetPoint(), Color.BLUE, strings[one]);
        }
        // Both NPC lists are drawn in red and differ only in their label text.
        if (isNotNull3(WorldState.getOtherNpcList())) {
            for (NPC npc : WorldState.getOtherNpcList()) {
                drawWorldLabel(d, npc.getWorldLocation(), Color.RED, strings[two]);
            }
        }
        if (isNotNull3(WorldState.getNpcList())) {
            for (NPC npc : WorldState.getNpcList()) {
                drawWorldLabel(d, npc.getWorldLocation(), Color.RED, strings[three]);
            }
        }
        // No size is reported, because the overlay draws at scene positions.
        return null;
    }

    /**
     * Skips points outside the loaded scene or off the canvas. The tile fill goes through the
     * inherited drawTile and its injected client, and the text anchor through client5.
     */
    private void drawWorldLabel(Graphics2D d, WorldPoint wp, Color color, String text) {
        final LocalPoint lp = LocalPoint.fromWorld(client5, wp);
        if (lp == null) {
            return;
        }
        final Point point = Perspective.localToCanvas(client5, lp, client5.getPlane());
        if (point == null) {
            return;
        }

        drawTile(d, color, lp);
        OverlayUtil.renderTextLocation(d, point, text, Color.WHITE);
    }

    /**
     * Indices into strings, matching the order initStrings fills it.
     */
    private static final int zero = 0, one = 1, two = 2, three = 3;

    private static String[] strings;

    private static boolean isNotNull3(Object o) {
        return o != null;
    }

    static {
        // constantsT is declared without an initializer, so the array assigned here is not reset
        // by its later declaration.
        initConstants4();
        initStrings();
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
     * the same index modulo the key length.
     */
    private static String decodeXorString(String encoded, final String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = zero;

        char[] encodedChars = encoded.toCharArray();
        int length = encodedChars.length;
        for (int i = zero; isLessThan2(i, length); i++) {
            result.append((char) (encodedChars[i] ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }

        return String.valueOf(result);
    }

    /**
     * Hashes the key with MessageDigest and uses the digest as a SecretKeySpec to decrypt the
     * Base64 ciphertext. Any exception prints a stack trace and returns null, so the strings entry
     * it fills can be null.
     */
    private static String decryptAes(String base64Ciphertext, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");

            Cipher cipher = Cipher.getInstance("");
            // two equals Cipher.DECRYPT_MODE.
            cipher.init(two, secretKey);

            byte[] decodedBytes = Base64.getDecoder().decode(base64Ciphertext.getBytes(StandardCharsets.UTF_8));

            byte[] plaintextBytes = cipher.doFinal(decodedBytes);

            return new String(plaintextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Holds the values 0 to 4 used as indices by initStrings, where entry 4 is the array length.
     */
    private static void initConstants4() {
        constantsT = new int[5];
        constantsT[0] = 0;
        constantsT[1] = 1;
        constantsT[2] = 2;
        constantsT[3] = 3;
        constantsT[4] = 4;
    }
    private static boolean isLessThan2(int i, int i1) {
        return i < i1;
    }

    /**
     * Fills four labels: entry 1 through decryptAes and the other three through XOR decoding.
     */
    private static void initStrings() {
        strings = new String[constantsT[4]];
        strings[constantsT[0]] = decodeXorString("", "");
        strings[constantsT[1]] = decryptAes("", "");
        strings[constantsT[2]] = decodeXorString("", "");
        strings[constantsT[3]] = decodeXorString("", "");
    }
    private static int[] constantsT;
}
