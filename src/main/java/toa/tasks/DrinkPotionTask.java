/*
 * Keeps combat boosts topped up by drinking a potion for the equipped weapon's supplies once a
 * skill's boost has decayed to half or less. run() bails out when SquireRennoVel is flagged, when
 * clearRoutesOutsideInstance() returns false, when varbit 14344 is positive, or while the loot
 * tracker cooldowns are running. Supplies and their skills are walked in the order
 * SupplyItem.forWeapon and getSkills give them. The first match with a potion in the inventory is
 * drunk, and a loot tick is recorded.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.EquipmentInventorySlot;
import net.runelite.api.Item;
import net.runelite.api.Skill;
import net.unethicalite.api.game.Skills;
import net.unethicalite.api.game.Vars;
import net.unethicalite.api.items.Equipment;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Drinking potion", priority = 200)
public class DrinkPotionTask extends ToaBaseTask {
    private final SquireRennoVel rennoVel;

    @Inject
    protected DrinkPotionTask(Client client, SquireRennoVel rennoVel) {
        super(client);
        this.rennoVel = rennoVel;
    }

    @Override
    public boolean run() {
        if (isNonZero(rennoVel.isFlagged() ? 1 : 0)) {return false;}
        if (isZero(clearRoutesOutsideInstance() ? 1 : 0)) {return false;}
        if (isPositive(Vars.getBit(14344))) {return false;}
        if (isZero(lootTracker.isBothCooldownsElapsed() ? 1 : 0)) {return false;}

        for (SupplyItem supply : SupplyItem.forWeapon(Equipment.fromSlot(EquipmentInventorySlot.WEAPON))) {
            for (Skill skill : supply.getSkills()) {
                // Re-drink once less than half of the potion's boost remains
                int boost = (int) (0.5 * supply.getBoost(skill));
                // With level 99 and a boost of 20, half is 10, so a boosted level of 109 triggers
                // a drink and 110 does not.
                if (isAtLeast(Skills.getLevel(skill) + boost, Skills.getBoostedLevel(skill))) {
                    Item pot = Inventory.getFirst(item -> item.getName().startsWith(supply.getNamePrefix()));
                    // Without a matching potion the loop moves on to the next skill and supply
                    // instead of returning.
                    if (isNotNull(pot)) {
                        pot.interact(strings[0]);
                        lootTracker.recordLootTick();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isZero(int a) {
        return a == 0;
    }

    private static boolean isNonZero(int a) {
        return a != 0;
    }

    private static boolean isLess(int a, int b) {
        return a < b;
    }

    private static boolean isPositive(int a) {
        return a > 0;
    }

    private static boolean isNotNull(Object x) {
        return x != null;
    }

    private static String decryptBlowfish(String encoded, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] key = md.digest(password.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec sk = new SecretKeySpec(key, "Blowfish");
            Cipher c = Cipher.getInstance("Blowfish");
            // Mode 2 is Cipher.DECRYPT_MODE. The input is Base64-decoded first and the plaintext
            // read as UTF-8, and any failure is printed and returned as null.
            c.init(2, sk);
            return new String(c.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isAtLeast(int a, int b) {
        return a >= b;
    }

    // ===================== CONST STORE =====================
    private static String[] strings;

    static {
        // This order is required, because initStrings sizes its array from constants[2].
        initConstants();
        initStrings();
    }

    private static int[] constants;

    private static void initConstants() {
        constants = new int[4];
        constants[0] = 0;
        constants[1] = 14344;
        constants[2] = 1;
        constants[3] = 2;
    }

    private static void initStrings() {
        strings = new String[constants[2]];
        strings[constants[0]] = decryptBlowfish("", "");
    }
}
