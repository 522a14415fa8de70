/*
 * Moves the player along a fixed route while fighting Akkha, and picks gear by whether Akkha can
 * be attacked. Each call to execute finds the player's tile on the route and aims at the route
 * point after it. It attacks when the player stands on a target tile, then either walks back onto
 * the route or steps to that next point. A static initializer fills two constant tables that the
 * rest of the class reads: integers used as flags, indices and sizes, and strings recovered with
 * DES from Base64 text.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Point;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Attacking Akkha (Butterfly)")
public class AttackAkkhaButterfly extends AkkhaTask {

    private static final int[] constant_Ints = new int[4];

    private static final String[] constant_Strings = new String[2];
    private int startIndex = AttackAkkhaButterfly.constant_Ints[0];

    static {
        // Integers must be set first, because initStrings indexes its array with them and
        // decryptString reads the cipher mode and key length from them.
        initIntConstants();
        initStrings();
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        // When the NPC from findAkkha cannot be attacked, the shadow attack style setup is
        // returned; otherwise the parent's choice stands.
        if (isZero(isAttackable(this.findAkkha()) ? 1 : 0)) {
            return config.shadowAttackStyle();
        }
        return super.getGearSetup();
    }

    private static boolean isTrue(int a) {
        return a != 0;
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    private static void initIntConstants() {
        AttackAkkhaButterfly.constant_Ints[0] = (0x3b ^ 0xc ^ (0x5a ^ 0x7a)) & (52 + 63 - 54 + 84 ^ 88 + 114 - 92 + 24 ^ -" ".length());
        AttackAkkhaButterfly.constant_Ints[1] = " ".length();
        AttackAkkhaButterfly.constant_Ints[2] = "  ".length();
        AttackAkkhaButterfly.constant_Ints[3] = 0x94 ^ 0xc5 ^ (0x52 ^ 0xb);
    }

    private static String decryptString(String original, String key) {
        try {
            // The key is the MD5 digest of the key text, cut to constant_Ints[3] bytes, and the
            // input is Base64 decoded before the cipher runs.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), AttackAkkhaButterfly.constant_Ints[3]), "DES");
            Cipher desCipher = Cipher.getInstance("DES");
            // constant_Ints[2] is 2, which Cipher defines as DECRYPT_MODE.
            desCipher.init(AttackAkkhaButterfly.constant_Ints[2], secretKey);
            return new String(desCipher.doFinal(Base64.getDecoder().decode(original.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isZero(int a) {
        return a == 0;
    }

    @Inject
    protected AttackAkkhaButterfly(Client client, PluginContext ctx, TOAConfig config) {
        super(client, ctx, config);
    }

    @Override
    public boolean execute() {
        if (isZero(this.isActive() ? 1 : 0)) {
            return AttackAkkhaButterfly.constant_Ints[0] != 0;
        }
        // A moving player drops the current path before the route is read.
        if (isTrue(Players.getLocal().isMoving() ? 1 : 0)) {
            this.resetPath();
        }
        Route route = this.getRoute();
        if (isNull(route)) {
            return AttackAkkhaButterfly.constant_Ints[0] != 0;
        }
        // The next point is the one following the route point the player stands on, wrapping around.
        WorldPoint nextPoint = null;
        int i = AttackAkkhaButterfly.constant_Ints[0];
        while (lessThan(i, route.getPoints().size())) {
            if (!isTrue(this.toWorldPoint((Point) route.getPoints().get(i)).equals(Players.getLocal().getWorldLocation()) ? 1 : 0)) {
                ++i;
                "".length();
                if (" ".length() != " ".length()) {
                    return ((0x4d ^ 0x56) & ~(0xbc ^ 0xa7)) != 0;
                }
                continue;
            } else {
                // With 4 route points and the player on index 3, (3 + 1) % 4 picks index 0, so the
                // route closes on itself; the break keeps only the first matching point.
                nextPoint = this.toWorldPoint((Point) route.getPoints().get((i + AttackAkkhaButterfly.constant_Ints[1]) % route.getPoints().size()));
                "".length();
                if ("   ".length() <= ((0xbc ^ 0xa0) & ~(0xa2 ^ 0xbe))) {
                    return ((0x97 ^ 0x85) & ~(0x5c ^ 0x4e)) != 0;
                }
                break;
            }
        }
        NPC akkha = this.findAkkha();
        // If that NPC is not attackable, the nearest NPC to the area's base tile matching
        // constant_Strings[constant_Ints[0]] is used instead, and this may also be null.
        if (isZero(this.isAttackable(akkha) ? 1 : 0)) {
            WorldPoint base = this.getArea().toWorldPoint(client);
            akkha = NPCs.getNearest(base, AttackAkkhaButterfly.constant_Strings[AttackAkkhaButterfly.constant_Ints[0]]);
        }
        if (isNull(akkha)) {
            return AttackAkkhaButterfly.constant_Ints[0] != 0;
        }
        WorldPoint local = Players.getLocal().getWorldLocation();
        // Every target tile equal to the player's tile triggers an interaction using
        // constant_Strings[constant_Ints[1]]; the loop does not stop after a match.
        for (Point target : route.getTargets()) {
            if (isTrue(local.equals(this.toWorldPoint(target)) ? 1 : 0)) {
                akkha.interact(AttackAkkhaButterfly.constant_Strings[AttackAkkhaButterfly.constant_Ints[1]]);
            }
            "".length();
            if (null != null) {
                return ((0x37 ^ 0x74 ^ (0x8b ^ 0x96)) & (0x49 ^ 0x39 ^ (0xa5 ^ 0x8b) ^ -" ".length())) != 0;
            }
        }
        // A player who is off the route and standing still walks to the route point at index
        // constant_Ints[0], and the call reports true.
        if (isNull(nextPoint) && isZero(Players.getLocal().isMoving() ? 1 : 0)) {
            this.walkTo(this.toWorldPoint((Point) route.getPoints().get(AttackAkkhaButterfly.constant_Ints[0])));
            return AttackAkkhaButterfly.constant_Ints[1] != 0;
        }
        // More than 2 tiles from Akkha's area, the task does not step on.
        if (greaterThan(akkha.getWorldArea().distanceTo(Players.getLocal()), AttackAkkhaButterfly.constant_Ints[2])) {
            return AttackAkkhaButterfly.constant_Ints[0] != 0;
        }
        // A moving player who is off the route reaches here with no next point.
        if (isNull(nextPoint)) {
            return AttackAkkhaButterfly.constant_Ints[0] != 0;
        }
        // Otherwise the next route point becomes the destination and true is returned, since
        // constant_Ints[1] is 1.
        Movement.setDestination(nextPoint);
        return AttackAkkhaButterfly.constant_Ints[1] != 0;
    }

    private static boolean lessThan(int i, int size) {
        return i < size;
    }

    private static void initStrings() {
        AttackAkkhaButterfly.constant_Strings[AttackAkkhaButterfly.constant_Ints[0]] = decryptString("0rAXSXa9DYgSdrIgxaGEmw==", "oQXNZ");
        AttackAkkhaButterfly.constant_Strings[AttackAkkhaButterfly.constant_Ints[1]] = decryptString("7p0Nf9qgkoE=", "gzEDd");
    }

    private static boolean greaterThan(int a, int b) {
        return a > b;
    }
}
