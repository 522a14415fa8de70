/*
 * Repositions the player around Akkha once the NPC with TARGET_NPC_ID shows a health bar. execute
 * finds the named boss near the area's world point and checks that NPC's health. It then sets the
 * destination to the tile of the boss's footprint that is nearest to or farthest from that point,
 * chosen by the boss's animation frame. The static block fills constant_Ints first because
 * initStrings, decryptString, TARGET_NPC_ID and IDLE_ANIMATION_ID all read from it. Only the
 * setDestination path returns true; every other path returns false.
 */
package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Skipping Akkha DPS", priority = 150, blocking = true, register = true)
public class SkipAkkhaDps extends AkkhaTask {

    /**
     * [0] evaluates to 0 and [1] to 1, serving as false/true and as indices; [3] is -1, [4] is 5,
     * [6] is 6, [7] is 8 and [8] is 2. [2] and [5] are used only as the two ids below.
     */
    private static final int[] constant_Ints = new int[9];

    private static final String[] constant_Strings = new String[1];
    private boolean started;
    private int tickCount;

    private static final int TARGET_NPC_ID;
    private static final int IDLE_ANIMATION_ID;

    static {
        initIntConstants();
        initStrings();
        TARGET_NPC_ID = SkipAkkhaDps.constant_Ints[2];
        IDLE_ANIMATION_ID = SkipAkkhaDps.constant_Ints[5];
    }

    private static boolean intEquals(int a, int b) {
        return a == b;
    }

    private static boolean isTrue(int a) {
        return a != 0;
    }

    private static void initIntConstants() {
        SkipAkkhaDps.constant_Ints[0] = (114 + 139 - 227 + 148 ^ 12 + 30 - -40 + 63) & (0x81 ^ 0xbd ^ "   ".length() ^ -" ".length());
        SkipAkkhaDps.constant_Ints[1] = " ".length();
        SkipAkkhaDps.constant_Ints[2] = -(~0x2200 & 0x33a3) & (~0x4040 & 0x7fff);
        SkipAkkhaDps.constant_Ints[3] = -" ".length();
        SkipAkkhaDps.constant_Ints[4] = 78 + 75 - 96 + 78 ^ 33 + 15 - 23 + 105;
        SkipAkkhaDps.constant_Ints[5] = -(~0x1010 & 0x185f) & (~0x5180 & 0x7fff);
        SkipAkkhaDps.constant_Ints[6] = 0x5f ^ 0x31 ^ (0x44 ^ 0x2c);
        SkipAkkhaDps.constant_Ints[7] = 0x1f ^ 0x17;
        SkipAkkhaDps.constant_Ints[8] = "  ".length();
    }

    private static void initStrings() {
        SkipAkkhaDps.constant_Strings[SkipAkkhaDps.constant_Ints[0]] = decryptString("TIfjf/iSzrGdR22TaB5gFA==", "amECf");
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    @Inject
    protected SkipAkkhaDps(Client client, PluginContext ctx, TOAConfig config) {
        super(client, ctx, config);
    }

    private static boolean notEquals(int a, int b) {
        return a != b;
    }

    private static boolean greaterThan(int a, int b) {
        return a > b;
    }

    /**
     * Derives an 8-byte DES key from the start of the key's MD5 digest and decrypts the Base64
     * input with mode 2, which is Cipher.DECRYPT_MODE. On any exception it prints the trace and
     * returns null; a null name then makes the name match in execute fail for every NPC.
     */
    private static String decryptString(String original, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), SkipAkkhaDps.constant_Ints[7]), "DES");
            Cipher desCipher = Cipher.getInstance("DES");
            desCipher.init(SkipAkkhaDps.constant_Ints[8], secretKey);
            return new String(desCipher.doFinal(Base64.getDecoder().decode(original.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean execute() {
        AkkhaArea area = this.getArea();
        if (isNull(area)) {
            return SkipAkkhaDps.constant_Ints[0] != 0;
        }
        WorldPoint spawnPoint = area.toWorldPoint(client);
        // The boss must carry the name constant_Strings[0] and stand fewer than 6 tiles from
        // spawnPoint. The lambda sets n to 1 or 0 and tests bit 0, which gives the same result as
        // the condition itself.
        NPC boss = NPCs.getNearest(spawnPoint, npc -> {
            int n;
            if (SkipAkkhaDps.isTrue(npc.getName().equals(SkipAkkhaDps.constant_Strings[SkipAkkhaDps.constant_Ints[0]]) ? 1 : 0) && SkipAkkhaDps.lessThan(npc.getWorldLocation().distanceTo(spawnPoint), SkipAkkhaDps.constant_Ints[6])) {
                n = SkipAkkhaDps.constant_Ints[1];
                "".length();
                if (null != null) {
                    return ((25 + 60 - 0 + 49 ^ 60 + 152 - 85 + 42) & (0x36 ^ 0x71 ^ (0x6e ^ 6) ^ -" ".length()) & 1) != 0;
                }
            } else {
                n = SkipAkkhaDps.constant_Ints[0];
            }
            return (n & SkipAkkhaDps.constant_Ints[1]) != 0;
        });
        if (isNotNull(boss) && !SkipAkkhaDps.isTrue(boss.isDead() ? 1 : 0)) {
            int[] ids = new int[SkipAkkhaDps.constant_Ints[1]];
            ids[SkipAkkhaDps.constant_Ints[0]] = SkipAkkhaDps.TARGET_NPC_ID;
            NPC butterfly = NPCs.getNearest(ids);
            // getHealthRatio returns -1 when no health bar is shown, so nothing happens until the
            // NPC's bar is visible.
            if (isNotNull(butterfly) && !SkipAkkhaDps.intEquals(butterfly.getHealthRatio(), SkipAkkhaDps.constant_Ints[3])) {
                if (isNull(this.findAkkha())) {
                    return SkipAkkhaDps.constant_Ints[0] != 0;
                }
                // Waits while the NPC is more than 5 units below full health and the boss is not
                // playing IDLE_ANIMATION_ID. Example: with scale 30 and ratio 24, 29 < 30 holds,
                // so the call returns false; with ratio 25, 30 < 30 fails, so it moves on.
                if (SkipAkkhaDps.lessThan(butterfly.getHealthRatio() + SkipAkkhaDps.constant_Ints[4], butterfly.getHealthScale()) && SkipAkkhaDps.notEquals(boss.getAnimation(), SkipAkkhaDps.constant_Ints[5])) {
                    return SkipAkkhaDps.constant_Ints[0] != 0;
                }
                WorldArea worldArea = boss.getWorldArea();
                WorldPoint closestPoint = worldArea.toWorldPointList().stream().min(Comparator.comparingDouble(tile -> tile.distanceTo2DHypotenuse(spawnPoint))).orElse(null);
                if (isNull(closestPoint)) {
                    return SkipAkkhaDps.constant_Ints[0] != 0;
                }
                // A second pass over the same tiles for the largest distance, so for a 1x1
                // footprint both points are the same tile.
                WorldPoint farthestPoint = worldArea.toWorldPointList().stream().max(Comparator.comparingDouble(tile -> tile.distanceTo2DHypotenuse(spawnPoint))).orElse(null);
                if (isNull(farthestPoint)) {
                    return SkipAkkhaDps.constant_Ints[0] != 0;
                }
                // Past the first animation frame, head for the far side of the boss instead of the near side.
                WorldPoint destination = closestPoint;
                // Frames 0 and 1 keep the near tile; frame 2 or later switches to the far tile.
                if (SkipAkkhaDps.greaterThan(boss.getAnimationFrame(), SkipAkkhaDps.constant_Ints[1])) {
                    destination = farthestPoint;
                }
                Movement.setDestination(destination);
                return SkipAkkhaDps.constant_Ints[1] != 0;
            }
            // Reached when the NPC is absent or shows no health bar.
            return SkipAkkhaDps.constant_Ints[0] != 0;
        }
        // Reached when no named boss is within 6 tiles of spawnPoint or the boss is dead.
        return SkipAkkhaDps.constant_Ints[0] != 0;
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    private static boolean lessThan(int a, int b) {
        return a < b;
    }
}
