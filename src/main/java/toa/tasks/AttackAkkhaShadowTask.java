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
import net.runelite.api.EquipmentInventorySlot;
import net.runelite.api.Item;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.items.Equipment;
import net.unethicalite.api.items.Inventory;

@TaskDesc(
    name = "Attacking Akkha Shadow",
    priority = 25,
    blocking = true
)
public class AttackAkkhaShadowTask extends BaseTask2 {
   @Inject
   protected AttackAkkhaShadowTask(Client client, DeathItemHelper deathItemHelper, TOAConfig config) {
      super(client, deathItemHelper, config);
   }

   @Override
   public boolean shouldAttackShadow() {
      if (isNonZero(Inventory.contains(new int[] {intConstants[3]}) ? 1 : 0)) {
         return intConstants[1] != 0;
      }

      Item weapon = Equipment.fromSlot(EquipmentInventorySlot.WEAPON);
      if (isNotNull(weapon) && isNonZero(weapon.getName().contains(decodedStrings[2]) ? 1 : 0) && isAtLeast(Combat.getMissingHealth(), intConstants[5]) && !isAtMost(Combat.getSpecEnergy(), intConstants[6])) {
         return intConstants[0] != 0;
      } else {
         return intConstants[1] != 0;
      }
   }

   @Override
   public boolean execute() {
      if (isNonZero(isBusy() ? 1 : 0)) {
         return intConstants[0] != 0;
      } else {
         WorldPoint center = getRoomCenter().toWorldPoint(client);
         NPC akkhaShadow = NPCs.getNearest(center, new String[]{decodedStrings[0]});
         if (isNotNull(akkhaShadow) && !isZero(isAttackable(akkhaShadow) ? 1 : 0)) {
            Player local = Players.getLocal();
            if (isSameObject(local.getInteracting(), akkhaShadow) && isZero(local.isMoving() ? 1 : 0) && isGreater(akkhaShadow.distanceTo(local), intConstants[2])) {
               walkTo(akkhaShadow.getWorldLocation());
            } else {
               equipGear();
               akkhaShadow.interact(decodedStrings[1]);
            }

            return intConstants[1] != 0;
         } else {
            return intConstants[0] != 0;
         }
      }
   }

   @Override
   public ConfigStorageBox<EquipmentSetup> getAttackStyleBox() {
      return config.shadowAttackStyle();
   }

   @Override
   public ConfigStorageBox<EquipmentSetup> getAttackStyleSetupBox() {
      return config.shadowAttackStyle();
   }

   private static String[] decodedStrings;
   private static int[] intConstants;

   private static void initIntConstants() {
        intConstants = new int[8];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 3;
        intConstants[3] = 27291;
        intConstants[4] = 2;
        intConstants[5] = 20;
        intConstants[6] = 80;
        intConstants[7] = 8;
    }

    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key
                            .getBytes(StandardCharsets.UTF_8)), intConstants[7]),
                    "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[4], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptWithDigestKey(String data, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key
                    .getBytes(StandardCharsets.UTF_8)), "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[4], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isNonZero(int val) {
        return val != 0;
    }

    private static boolean isZero(int val) {
        return val == 0;
    }

    private static boolean isAtLeast(int i, int val) {
        return i >= val;
    }

    private static boolean isAtMost(int i, int val) {
        return i <= val;
    }

    private static boolean isGreater(int i, int val) {
        return i > val;
    }

    private static boolean isNotNull(Object val) {
        return val != null;
    }

    private static boolean isSameObject(Object objA, Object objB) {
        return objA == objB;
    }

    private static void initStringConstants() {
        decodedStrings = new String[intConstants[2]];

            decodedStrings[intConstants[0]] =
                    decryptDes("", "");
            decodedStrings[intConstants[1]] =
                    decryptDes("", "");
            decodedStrings[intConstants[4]] =
                    decryptWithDigestKey("", "");
    }

    // The string table is decoded using the int table, so ints come first
    static {
        initIntConstants();
        initStringConstants();
    }
}
