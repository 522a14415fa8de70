/*
 * Draws a top-left info panel for the plugin while it runs: a title, the elapsed run time, a fixed
 * label pair, the task manager's current task, three plugin counters, and then one row per entry
 * in the loot tracker's counts. Label texts sit in a static array that is filled once, and every
 * lookup goes through the static indices table. initIndices must therefore finish before
 * initLabels, and both before render. render returns null while painting is disabled; otherwise it
 * appends rows and hands layout to OverlayPanel.render.
 */
package gg.normetro.rennovel.overlay.debug;

import toa.tasks.LootTracker;
import toa.tasks.ItemId;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.client.plugins.fw.TaskManager;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Singleton;

import net.runelite.client.ui.ColorScheme;
import net.runelite.client.ui.overlay.OverlayPanel;
import net.runelite.client.ui.overlay.OverlayPosition;
import net.runelite.client.ui.overlay.OverlayPriority;
import net.runelite.client.ui.overlay.components.LineComponent;
import net.runelite.client.ui.overlay.components.TitleComponent;
import net.unethicalite.api.commons.Time;

@Singleton
public class DebugOverlay extends OverlayPanel {
    private final SquireRennoVel plugin;
    /**
     * Captured once from plugin.getManager() in the constructor, so a manager replaced on the
     * plugin later is not seen here.
     */
    private final TaskManager taskManager;
    private final LootTracker lootTracker;

    /**
     * Maps each row position to a slot in labels; indices[8] also sets the labels array size and
     * the digest length kept in decryptDes.
     */
    private static int[] indices;
    private static String[] labels;
    // Labels are stored encoded and decoded once when the class is loaded.
    static {
        // initLabels reads indices for both slot positions and array size, so swapping these calls
        // would throw NullPointerException.
        initIndices();
        initLabels();
    }

    @Inject
    protected DebugOverlay(SquireRennoVel plugin, LootTracker lootTracker) {
        this.plugin = plugin;
        this.taskManager = plugin.getManager();
        this.lootTracker = lootTracker;

        this.setPosition(OverlayPosition.TOP_LEFT);
        this.setPriority(OverlayPriority.LOW);
    }

    @Override
    public Dimension render(Graphics2D graphics) {
        // Returning null skips drawing the panel for this frame, and no rows are added.
        if (plugin.isPaintDisabled()) {
            return null;
        }
        // Recomputed every frame from the plugin's start instant; a null start time makes
        // Duration.between throw.
        Duration timeRunning = Duration.between(plugin.getStarted(), Instant.now());

        this.panelComponent.getChildren().add(TitleComponent.builder()
                .color(ColorScheme.BRAND_ORANGE)
                .text(labels[indices[0]])
                .build());

        this.panelComponent.getChildren().add(LineComponent.builder()
                .left(labels[indices[1]])
                .right(Time.format(timeRunning)).build());

        // Both sides of this row come from labels, so it shows fixed text.
        this.panelComponent.getChildren().add(LineComponent.builder()
                .left(labels[indices[2]])
                .right(labels[indices[3]])
                .build());

        this.panelComponent.getChildren().add(LineComponent.builder()
                .left(labels[indices[4]])
                .right(taskManager.getCurrentTask())
                .build());

        this.panelComponent.getChildren().add(LineComponent.builder()
                .left(labels[indices[5]])
                .right(String.valueOf(plugin.getStartCount()))
                .build());

        this.panelComponent.getChildren().add(LineComponent.builder()
                .left(labels[indices[6]])
                .right(String.valueOf(plugin.getStreak()))
                .build());

        this.panelComponent.getChildren().add(LineComponent.builder()
                .left(labels[indices[7]])
                .right(String.valueOf(plugin.getChatCountA()))
                .build());

        // Rows follow the map's iteration order, with one extra get per key; a null count would
        // throw on toString.
        for (ItemId loot : lootTracker.getItemCounts().keySet()) {
            this.panelComponent.getChildren().add(LineComponent.builder()
                    .left(loot.toString())
                    .right(lootTracker.getItemCounts().get(loot).toString())
                    .build());
        }

        // The parent lays out and draws the children added above.
        return super.render(graphics);
    }

    private static void initIndices() {
        indices = new int[9];
        indices[0] = (0x3d ^ 0x11 ^ (0x17 ^ 0x2e)) & (0x2b ^ 0x30 ^ (0x7e ^ 0x70) ^ -" ".length());
        // Lengths of one, two and three spaces give 1, 2 and 3.
        indices[1] = " ".length();
        indices[2] = "  ".length();
        indices[3] = "   ".length();
        indices[4] = 9 ^ 0xd;
        indices[5] = 0x28 ^ 0x2d;
        indices[6] = 89 + 134 - 155 + 77 ^ 118 + 48 - 156 + 141;
        indices[7] = 0x43 ^ 0x44;
        indices[8] = 0 ^ 0x50 ^ (0x4d ^ 0x15);
    }

    private static void initLabels() {
        // Slots past indices[7] stay null.
        labels = new String[indices[8]];
        labels[indices[0]] = decryptDes("", "");
        labels[indices[1]] = decryptDes("", "");
        labels[indices[2]] = xorDecode("", "");
        labels[indices[3]] = decryptDes("", "");
        labels[indices[4]] = decryptDes("", "");
        labels[indices[5]] = decryptDes("", "");
        labels[indices[6]] = xorDecode("", "");
        labels[indices[7]] = xorDecode("", "");
    }

    /**
     * Hashes the key, keeps indices[8] bytes as the DES key, Base64-decodes s and runs the cipher
     * in mode indices[2].
     */
    private static String decryptDes(String s, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("")
                            .digest(key.getBytes(StandardCharsets.UTF_8)), indices[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(indices[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and null returned, which leaves that label slot null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes s to UTF-8 text, then XORs each char with the key's chars in a repeating
     * cycle.
     */
    private static String xorDecode(String s, String key) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder output = new StringBuilder();
        char[] chars = key.toCharArray();

        // Starts at the same value as i and advances with it, so the key position tracks the
        // source position.
        int engineIterator = indices[0];
        char[] sourceChars = s.toCharArray();
        int length = sourceChars.length;

        for (int i = indices[0]; isLessThan(i, length); ++i) {
            char c = sourceChars[i];
            // With key "ab", source chars 0, 1 and 2 are XORed with 'a', 'b' and 'a'; a key with
            // no chars makes this modulo divide by zero.
            output.append((char) (c ^ chars[engineIterator % chars.length]));
            ++engineIterator;
        }

        return String.valueOf(output);
    }

    /**
     * Plain comparison that serves as the loop bound in xorDecode.
     */
    private static boolean isLessThan(int a, int b) {
        return a < b;
    }
}
