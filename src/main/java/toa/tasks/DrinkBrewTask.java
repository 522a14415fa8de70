/*
 * Drinks a brew-like item when health calls for it and both loot tracker cooldowns have elapsed,
 * skipping entirely when SquireRennoVel is flagged. The item is either nectar or one whose name
 * contains a decrypted substring. Outside the lobby region it first holds off if item 27291 is
 * carried and both special energy and health are high. Its lookup strings are decrypted once in
 * the static initialiser: the action at index 0 and the name substring at index 1.
 */
package toa.tasks;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Drinking brew", priority = 100)
public class DrinkBrewTask extends ToaBaseTask {
    private final SquireRennoVel rennoVel;

    @Inject
    protected DrinkBrewTask(Client client, SquireRennoVel rennoVel) {
        super(client);
        this.rennoVel = rennoVel;
    }

    @Override
    public boolean run() {
        if (isNonZero(rennoVel.isFlagged() ? 1 : 0)) {return false;}

        // Nectar, or any item whose name contains the second lookup string
        Item brew = Inventory.getFirst(item -> !(isZero(ItemId.NECTAR.matches(item.getId()) ? 1 : 0) && !isNonZero(item.getName().contains(strings[1]) ? 1 : 0)));
        if (isNull(brew)) {return false;}

        if (isZero(isInLobbyRegion() ? 1 : 0)) {
            Item specItem = Inventory.getFirst(27291);
            // Both comparisons are strict, so spec 75 with health 41 skips, while spec exactly 70
            // or health exactly 40 falls through to the health checks.
            if (isNotNull(specItem) && isGreater(Combat.getSpecEnergy(), 70) && isGreater(Combat.getCurrentHealth(), 40)) {return false;}
        }

        // Drinks when an NPC is near and health is under 80, or whenever the loot tracker reports
        // health below its own threshold, with or without an NPC.
        if ((isNonZero(hasNearestNpc() ? 1 : 0) && !isAtLeast(Combat.getCurrentHealth(), 80)) || isNonZero(lootTracker.isHealthBelowThreshold() ? 1 : 0)) {
            // The second operand is always true, so only the cooldown check decides.
            if (isNonZero(lootTracker.isBothCooldownsElapsed() ? 1 : 0) && !isZero(1)) {
                brew.interact(strings[0]);
                lootTracker.recordLootTick();
                return true;
            }
        }
        return false;
    }

    private static boolean isGreater(int a, int b) {
        return a > b;
    }

    private static boolean isNonZero(int a) {
        return a != 0;
    }

    private static boolean isZero(int a) {
        return a == 0;
    }

    private static boolean isAtLeast(int a, int b) {
        return a >= b;
    }

    private static boolean isNull(Object x) {
        return x == null;
    }

    private static boolean isNotNull(Object x) {
        return x != null;
    }

    private static String decryptDes8(String encoded, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] key = Arrays.copyOf(md.digest(password.getBytes(StandardCharsets.UTF_8)), 8);
            SecretKeySpec sk = new SecretKeySpec(key, "DES");
            Cipher c = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE, and the key is the password digest cut to the 8 bytes
            // DES takes.
            c.init(2, sk);
            return new String(c.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and yields null, which is then stored in the strings array.
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptBlowfish(String encoded, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            // Unlike the DES variant, the whole digest is used as the Blowfish key.
            byte[] key = md.digest(password.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec sk = new SecretKeySpec(key, "Blowfish");
            Cipher c = Cipher.getInstance("Blowfish");
            c.init(2, sk);
            return new String(c.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ===================== CONST STORE =====================
    private static String[] strings;

    static {
        initConstants();
        initStrings();
    }

    private static int[] constants;

    private static void initConstants() {
        constants = new int[8];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 27291;
        constants[3] = 70;
        constants[4] = 40;
        constants[5] = 80;
        constants[6] = 2;
        constants[7] = 8;
    }

    private static void initStrings() {
        strings = new String[constants[6]];
        strings[constants[0]] = decryptDes8("", "");
        strings[constants[1]] = decryptBlowfish("", "XErvs");
    }
}
