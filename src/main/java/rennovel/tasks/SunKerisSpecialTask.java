package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.items.Inventory;

@TaskDesc(
        name = "Using sun keris special",
        priority = 1500
)
public class SunKerisSpecialTask extends BaseTOATask {
   private final SquireRennoVel toa;
   private final TaskSettings state;
   @Inject
   protected TOAConfig config;

   @Inject
   protected SunKerisSpecialTask(Client client, SquireRennoVel toa, TaskSettings state) {
      super(client);
      this.toa = toa;
      this.state = state;
   }

   public boolean run() {
      NPC currentBoss = this.toa.getNearestNpc();
      if (isNonNull(currentBoss) && isNonZero(currentBoss.getName().contains(stringConstants[intConstants[0]]) ? 1 : 0) && isNonZero(config.dehydration() ? 1 : 0)) {
         return intConstants[0] != 0;
      } else {
         if (isNonZero(this.isOutsideRegions() ? 1 : 0) && isZero(this.isNpcAnimating() ? 1 : 0)) {
            if (intAtLeast(getSpecialVarp(), intConstants[1]) && intLessThan(Combat.getSpecEnergy(), intConstants[2]) && intGreaterThan(Combat.getCurrentHealth(), intConstants[3])) {
               return intConstants[0] != 0;
            }

            if (intEquals(getSpecialVarp(), intConstants[4])) {
               return intConstants[0] != 0;
            }

            if (intNotEquals(getSpecialVarp(), intConstants[4]) && isNonZero(Inventory.contains((item) -> {
               return ToaItem.AMBROSIA.matches(item.getId());
            }) ? 1 : 0)) {
               return intConstants[0] != 0;
            }

            this.toa.setLootLimit(intConstants[5]);
         }

         if (isNonZero(this.isNpcAnimating() ? 1 : 0)) {
            this.toa.setLootLimit(intConstants[6]);
         }

         if (intGreaterThan(Combat.getCurrentHealth(), this.toa.getLootLimit())) {
            this.toa.reset();
            return intConstants[0] != 0;
         } else {
            return this.handleSpecialAttack();
         }
      }
   }

   static {
      initIntConstants();
      initStrings();
   }

   private static boolean isZero(int v) {
      return v == 0;
   }

   private static boolean intAtLeast(int v1, int v2) {
      return v1 >= v2;
   }

   private static boolean intEquals(int v1, int v2) {
      return v1 == v2;
   }

   // Decrypts a Base64 Blowfish string with a key derived from the digest of the given key
   private static String decryptBlowfish(String encrypted, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
         Cipher cipher = Cipher.getInstance("Blowfish");
         cipher.init(intConstants[8], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   private static boolean intLessThan(int v1, int v2) {
      return v1 < v2;
   }

   private static boolean isNonZero(int v1) {
      return v1 != 0;
   }

   private static boolean isNonNull(Object v) {
      return v != null;
   }

   private static boolean intNotEquals(int v1, int v2) {
      return v1 != v2;
   }

   private static boolean intGreaterThan(int v1, int v2) {
      return v1 > v2;
   }

   private static String[] stringConstants;

   private static int[] intConstants;

   private static void initStrings() {
      stringConstants = new String[intConstants[7]];
      stringConstants[intConstants[0]] = decryptBlowfish("", "");
   }

   private static void initIntConstants() {
      intConstants = new int[9];
      intConstants[0] = (0x67 ^ 0x4D) & ~(0xB9 ^ 0x93);
      intConstants[1] = ~0x10 & 0x2DF9;
      intConstants[2] = 7 + 139 - 78 + 142 ^ 91 + 36 - -11 + 44;
      intConstants[3] = 0x67 ^ 0x44;
      intConstants[4] = -(~0x8C8 & 0x58CD) & (~0x211 & 0x7FBF);
      intConstants[5] = 0x72 ^ 0x5C;
      intConstants[6] = 0x94 ^ 0x8F;
      intConstants[7] = " ".length();
      intConstants[8] = "  ".length();
   }


}
