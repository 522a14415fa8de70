/*
 * Decides on each run whether to hand off to the special-restore routine or return false to skip.
 * It checks the nearest NPC, the lobby region, NPC animation, a varp value, special energy, health
 * and the inventory. It stores a health threshold on the shared plugin through setWaveNumber, then
 * compares current health against that threshold. Guice sets the injected config after the
 * constructor runs, so only run reads it.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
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
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.items.Inventory;

@TaskDesc(
    name = "Using sun keris special",
    priority = 1500
)
public class UseSunKerisSpecialTask extends ToaBaseTask {


   @Inject
   protected TOAConfig config;
   private final TaskContext taskContext;
   private final SquireRennoVel rennoVel;
   private static int[] intConstants;
   private static String[] stringConstants;

   @Inject
   protected UseSunKerisSpecialTask(Client client, SquireRennoVel rennoVel, TaskContext taskContext) {
      super(client);
      this.rennoVel = rennoVel;
      this.taskContext = taskContext;
   }

   public boolean run() {
      NPC npc = this.rennoVel.getNearestNpc();
      // A null NPC goes into the main branch without reaching getName, because of short-circuit
      // evaluation. The task is skipped only when the NPC's name contains the decoded string and
      // the dehydration option is on.
      if (!isNotNull(npc) || !(isNonZero(npc.getName().contains(stringConstants[intConstants[0]]) ? 1 : 0) && isNonZero(this.config.dehydration() ? 1 : 0))) {
         if (isNonZero(this.isInLobbyRegion() ? 1 : 0) && isZero(this.isNpcAnimating() ? 1 : 0)) {
            // Skips only when all three hold: the varp is at least intConstants[1], special energy
            // is below intConstants[2], and health is above intConstants[3].
            if (isAtLeast(this.getVarpValue(), intConstants[1]) && isLess(Combat.getSpecEnergy(), intConstants[2]) && isGreater(Combat.getCurrentHealth(), intConstants[3])) {
               // intConstants[0] is 0, so every return of this form yields false.
               return intConstants[0] != 0;
            }

            if (isEqual(this.getVarpValue(), intConstants[4])) {
               return intConstants[0] != 0;
            }

            // The varp test here is always true at this point, because equality already returned
            // above. Carrying ambrosia is what decides the skip.
            if (isNotEqual(this.getVarpValue(), intConstants[4]) && isNonZero(Inventory.contains((item) -> {
               return ItemId.AMBROSIA.matches(item.getId());
            }) ? 1 : 0)) {
               return intConstants[0] != 0;
            }

            // Stores the lobby threshold. Outside the lobby with no animation, neither setter
            // runs, and the comparison below uses the last stored value.
            this.rennoVel.setWaveNumber(intConstants[5]);
         }

         if (isNonZero(this.isNpcAnimating() ? 1 : 0)) {
            this.rennoVel.setWaveNumber(intConstants[6]);
         }

         // Health above the stored value resets the plugin state and skips the task. Otherwise
         // handleSpecialRestore supplies the result.
         if (isGreater(Combat.getCurrentHealth(), this.rennoVel.getWaveNumber())) {
            this.rennoVel.reset();
            return intConstants[0] != 0;
         } else {
            return this.handleSpecialRestore();
         }
      } else {
         return intConstants[0] != 0;
      }
   }

   private static boolean isNotEqual(int first, int second) {
      return first != second;
   }

   private static boolean isZero(int value) {
      return value == 0;
   }

   // Decodes a Base64 DES string keyed by the first bytes of the key's MD5 digest.
   private static String decrypt(String cipherText, String key) {
      try {
         // intConstants[8] evaluates to 8, which trims the MD5 digest to a DES key's length.
         SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // intConstants[9] is 2, the value of Cipher.DECRYPT_MODE.
         cipher.init(intConstants[9], secretKey);
         return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   private static boolean isNotNull(Object object) {
      return object != null;
   }

   private static boolean isAtLeast(int first, int second) {
      return first >= second;
   }

   static {
      // Order matters: initStringConstants reads intConstants for the array size and index, and
      // decrypt reads it for the key length and mode.
      initIntConstants();
      initStringConstants();
   }

   private static void initIntConstants() {
      intConstants = new int[10];
      intConstants[0] = (0x5f ^ 0xf) & ~(0x7a ^ 0x2a);
      intConstants[1] = ~0x4212 & 0x6ffb;
      intConstants[2] = 0xf7 ^ 0x91 ^ "  ".length();
      intConstants[3] = 138 + 134 - 267 + 134 ^ 89 + 17 - 18 + 80;
      intConstants[4] = ~0x5045 & 0x7def;
      intConstants[5] = 0x80 ^ 0xae;
      intConstants[6] = 0x35 ^ 0x2e;
      intConstants[7] = 75 ^ 74;
      intConstants[8] = 0x15 ^ 0 ^ (0xbc ^ 0xa1);
      intConstants[9] = 2;
   }

   private static boolean isGreater(int first, int second) {
      return first > second;
   }

   private static boolean isNonZero(int value) {
      return value != 0;
   }

   private static void initStringConstants() {
      stringConstants = new String[intConstants[7]];
      // intConstants[7] is 1 and intConstants[0] is 0, so the table holds one decoded name: the
      // one run matches against the nearest NPC.
      stringConstants[intConstants[0]] = decrypt("SnppQj0ySGU=", "rRNnd");
   }

   private static boolean isEqual(int first, int second) {
      return first == second;
   }

   private static boolean isLess(int first, int second) {
      return first < second;
   }
}
