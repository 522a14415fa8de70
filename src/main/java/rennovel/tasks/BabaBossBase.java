package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Point;
import net.runelite.api.TileObject;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.game.Vars;
import net.unethicalite.api.movement.Reachable;
import net.unethicalite.api.widgets.Dialog;

public abstract class BabaBossBase extends BaseTask {
   private static int[] constants;
   private static String[] npcNames;
   protected static final int specialId;
   protected static final Point leftSpot;
   protected static final Point centerSpot;
   protected static final Point rightSpot;
   protected static final Point rightBackSpot;
   protected static final Point leftBackSpot;
   protected static final Point frontLeftSpot;
   protected static final Point frontSpot;
   private static final int[] babaIds;
   private static final int maxTicks;


   static {
      initConstants();
      initStrings();
      maxTicks = constants[0];
      specialId = constants[12];
      leftSpot = new Point(constants[13], constants[14]);
      centerSpot = new Point(constants[15], constants[14]);
      rightSpot = new Point(constants[16], constants[14]);
      rightBackSpot = new Point(constants[16], constants[17]);
      leftBackSpot = new Point(constants[18], constants[14]);
      frontLeftSpot = new Point(constants[13], constants[19]);
      frontSpot = new Point(constants[20], constants[21]);
      int[] ids = new int[constants[5]];
      ids[constants[2]] = constants[22];
      ids[constants[3]] = constants[23];
      ids[constants[1]] = constants[12];
      ids[constants[4]] = constants[24];
      babaIds = ids;
   }

   private static boolean lessThan(int left, int right) {
      return left < right;
   }

   private static boolean isNonZero(int value) {
      return value != 0;
   }

   private static boolean isNotNull(Object value) {
      return value != null;
   }

   private static String decryptDes(String encrypted, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(constants[1], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public abstract boolean isReadyToAttack();

   private static boolean isPositive(int value) {
      return value > 0;
   }

   @Override
   public ConfigStorageBox<EquipmentSetup> getAttackStyle() {
      return config.babaAttackStyle();
   }

   protected BabaBossBase(Client client, TaskContext context, TOAConfig config) {
      super(client, context, config);
   }

   private static boolean isNull(Object value) {
      return value == null;
   }

   @Override
   public boolean interactWithBaba() {
      if (isNonZero(super.interactWithBaba() ? 1 : 0)) {
         return constants[3] != 0;
      } else if (isNonZero(Dialog.isOpen() ? 1 : 0) && isNonZero(Dialog.canContinue() ? 1 : 0)) {
         Dialog.continueSpace();
         return constants[3] != 0;
      } else {
         String[] names = new String[constants[1]];
         names[constants[2]] = npcNames[constants[5]];
         names[constants[3]] = npcNames[constants[6]];
         NPC npc = NPCs.getNearest(names);
         if (isNull(npc)) {
            return constants[2] != 0;
         } else {
            String[] actions = new String[constants[3]];
            actions[constants[2]] = npcNames[constants[7]];
            if (isNonZero(npc.hasAction(actions) ? 1 : 0)) {
               npc.interact(npcNames[constants[8]]);
               return constants[3] != 0;
            } else {
               npc.interact(npcNames[constants[9]]);
               return constants[3] != 0;
            }
         }
      }
   }

   @Override
   public ConfigStorageBox<EquipmentSetup> getSpecialStyle() {
      return config.babaSpecialStyle();
   }

   @Override
   public boolean isBabaPresent() {
      return isNpcPresent(babaIds);
   }

   protected NPC getBaba() {
      return NPCs.getNearest(babaIds);
   }

   @Override
   public boolean isBabaInteractable() {
      String[] names = new String[constants[1]];
      names[constants[2]] = npcNames[constants[2]];
      names[constants[3]] = npcNames[constants[3]];
      NPC npc = NPCs.getNearest(names);
      int interactable;
      if (isNotNull(npc) && isNonZero(Reachable.isInteractable(npc) ? 1 : 0)) {
         interactable = constants[3];
         "".length();
         // never true
         if ("   ".length() == " ".length()) {
            return ((0xFE ^ 0xA1 ^ (5 ^ 0x61)) & (86 + 30 - 81 + 127 ^ 49 + 120 - 103 + 87 ^ -" ".length()) & 1) != 0;
         }
      } else {
         interactable = constants[2];
      }
      return (interactable & 1) != 0;
   }

   @Override
   public int getFlickTicks() {
      return constants[0];
   }

   private static String decryptAes(String encrypted, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(constants[1], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public boolean isAttackAllowed() {
      return this.isReadyToAttack();
   }

   public int getPhase() {
      double percent = (double) Vars.getBit(constants[10]) / Vars.getBit(constants[11]) * 100.0;
      if (isPositive(compareDouble(percent, 66.0))) {
         return constants[3];
      } else if (isPositive(compareDouble(percent, 33.0))) {
         return constants[1];
      } else {
         return constants[4];
      }
   }

   @Override
   public boolean interactWithTileObject() {
      String[] names = new String[constants[3]];
      names[constants[2]] = npcNames[constants[1]];
      TileObject object = TileObjects.getNearest(names);
      if (isNull(object)) {
         return constants[2] != 0;
      } else {
         this.prepareInteraction();
         object.interact(npcNames[constants[4]]);
         return constants[3] != 0;
      }
   }

   // Base64-decodes the input and XORs it with the repeated key.
   private static String decodeXor(String encoded, String key) {
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder result = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = constants[2];
      char[] chars = encoded.toCharArray();
      int length = chars.length;

      for (int i = constants[2]; lessThan(i, length); ++i) {
         char c = chars[i];
         result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
         "".length();
         ++keyIndex;
         "".length();
         if ((0x61 ^ 0x65) <= "   ".length()) {
            return null;
         }
      }

      return String.valueOf(result);
   }

   private static int compareDouble(double left, double right) {
      return left > right ? 1 : left == right ? 0 : -1;
   }

   private static void initStrings() {
      npcNames = new String[constants[25]];
      npcNames[constants[2]] = decodeXor("", "");
      npcNames[constants[3]] = decryptDes("", "");
      npcNames[constants[1]] = decryptAes("", "");
      npcNames[constants[4]] = decodeXor("", "");
      npcNames[constants[5]] = decryptAes("", "");
      npcNames[constants[6]] = decryptAes("", "");
      npcNames[constants[7]] = decodeXor("", "");
      npcNames[constants[8]] = decryptDes("", "");
      npcNames[constants[9]] = decryptAes("", "");
   }

   private static void initConstants() {
      constants = new int[26];
      constants[0] = -(~0x384C & 0x78EF) & (~0x400 & 0x7FF6);
      constants[1] = "  ".length();
      constants[2] = (0x60 ^ 0x73) & ~(0x1A ^ 0x9);
      constants[3] = " ".length();
      constants[4] = "   ".length();
      constants[5] = 0x2C ^ 0x28;
      constants[6] = 0x51 ^ 0x54;
      constants[7] = 0x9D ^ 0xC1 ^ (0x47 ^ 0x1D);
      constants[8] = 0xCF ^ 0xC0 ^ (0xC9 ^ 0xC1);
      constants[9] = 0x6E ^ 0x12 ^ (0x7C ^ 8);
      constants[10] = ~0x2004 & 0x37D7;
      constants[11] = -(~0x1C54 & 0x7C7E) & (~0x2 & 0x77FF);
      constants[12] = -(~0x1882 & 0x59FE) & (~0 & 0x6F7F);
      constants[13] = 0x45 ^ 0x53;
      constants[14] = 87 + 157 - 90 + 12 ^ 72 + 109 - 152 + 100;
      constants[15] = 0xB7 ^ 0xA0;
      constants[16] = 0x56 ^ 0x7C;
      constants[17] = 0xB8 ^ 0x8B ^ (0x71 ^ 0x61);
      constants[18] = 0x68 ^ 0x7C ^ (0x14 ^ 0x29);
      constants[19] = 0x3E ^ 0x24 ^ (0xBB ^ 0x87);
      constants[20] = 0xF ^ 0x5A ^ (0xF6 ^ 0x82);
      constants[21] = 0x69 ^ 0x4C;
      constants[22] = ~0x4004 & 0x6E06;
      constants[23] = ~0x50A0 & 0x7FFF;
      constants[24] = ~0x5C & 0x2E5F;
      constants[25] = 0xBF ^ 0xB6;
   }
}
