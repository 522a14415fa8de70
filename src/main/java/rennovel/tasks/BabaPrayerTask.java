package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.GraphicsObject;
import net.runelite.api.NPC;
import net.runelite.api.Prayer;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.client.Static;

@TaskDesc( name = "Handling baba prayers", register = true, priority = Integer.MAX_VALUE )
public class BabaPrayerTask extends PrayerTask {

   private static int[] constants;
   private static String[] npcNames;
   private int prayerTick = constants[0];


   static {
      initConstants();
      initStrings();
   }

   private static String decryptAes(String encrypted, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(constants[7], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private static boolean lessThan(int left, int right) {
      return left < right;
   }

   private static boolean isNotNull(Object value) {
      return value != null;
   }

   private static void initConstants() {
      constants = new int[10];
      constants[0] = (0 + 96 - 77 + 184 ^ 143 + 4 - 81 + 87) & (2 + 33 - -149 + 56 ^ 115 + 141 - 146 + 52 ^ -" ".length());
      constants[1] = " ".length();
      constants[2] = -(0x86 ^ 0xAF) & (~0x5050 & 0x7E7C);
      constants[3] = ~0 & 0x3B54;
      constants[4] = "   ".length();
      constants[5] = -(~0x4609 & 0x56EF) & (~8 & 0x3EEF);
      constants[6] = ~0x1A4 & 0x2FA7;
      constants[7] = "  ".length();
      constants[8] = ~0x3280 & 0x3ABF;
      constants[9] = 156 + 35 - 153 + 139 ^ 55 + 86 - 46 + 85;
   }

   // Base64-decodes the input and XORs it with the repeated key.
   private static String decodeXor(String encoded, String key) {
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder result = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = constants[0];
      char[] chars = encoded.toCharArray();
      int length = chars.length;

      for (int i = constants[0]; lessThan(i, length); ++i) {
         char c = chars[i];
         result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
         "".length();
         ++keyIndex;
         "".length();
         if (null != null) {
            return null;
         }
      }

      return String.valueOf(result);
   }

   private static void initStrings() {
      npcNames = new String[constants[4]];
      npcNames[constants[0]] = decodeXor("", "");
      npcNames[constants[1]] = decryptAes("", "");
      npcNames[constants[7]] = decodeXor("", "");
   }

   private static boolean equal(int left, int right) {
      return left == right;
   }

   @Override
   public List<Prayer> getPrayers() {
      String[] names = new String[constants[1]];
      names[constants[0]] = npcNames[constants[0]];
      NPC npc = NPCs.getNearest(names);
      if (isNotNull(npc) && equal(npc.getId(), constants[2])) {
         return List.of(this.getCombatPrayer());
      } else {
         String[] otherNames = new String[constants[1]];
         otherNames[constants[0]] = npcNames[constants[1]];
         NPC otherNpc = NPCs.getNearest(otherNames);
         return greaterThan(this.prayerTick, Static.getClient().getTickCount()) && isNotNull(otherNpc) ? List.of(Prayer.PROTECT_FROM_MISSILES, this.getCombatPrayer())
               : List.of(Prayer.PROTECT_FROM_MELEE, this.getCombatPrayer());
      }
   }

   @Override
   public PrayerMode getMode() {
      return PrayerMode.FLICK;
   }

   @Override
   public int getRegionId() {
      return constants[3];
   }

   @Override
   public boolean shouldDisablePrayers() {
      SquireRennoVel plugin = this.plugin;
      int[] ids = new int[constants[4]];
      ids[constants[0]] = constants[5];
      ids[constants[1]] = constants[6];
      ids[constants[7]] = constants[2];
      return plugin.matchesNpcId(ids);
   }

   @Override
   public boolean isBusy() {
      return constants[1] != 0;
   }

   @Inject
   public BabaPrayerTask(SquireRennoVel plugin, TOAConfig config) {
      super(plugin, config);
   }

   private static boolean greaterThan(int left, int right) {
      return left > right;
   }

   private static boolean notEqual(int left, int right) {
      return left != right;
   }

   private static boolean isNonZero(int value) {
      return value != 0;
   }

   private static boolean isNull(Object value) {
      return value == null;
   }

   @Subscribe
   public void onGraphicsObjectCreated(GraphicsObjectCreated event) {
      GraphicsObject graphicsObject = event.getGraphicsObject();
      if (notEqual(event.getGraphicsObject().getId(), constants[8])) {
         return;
      } else {
         LocalPoint location = graphicsObject.getLocation();
         WorldPoint point = WorldPoint.fromLocal(Static.getClient(), location);
         String[] names = new String[constants[1]];
         names[constants[0]] = npcNames[constants[7]];
         NPC npc = NPCs.getNearest(names);
         if (isNull(npc)) {
            return;
         }

         if (isNonZero(npc.getWorldArea().contains(point) ? 1 : 0)) {
            this.prayerTick = Static.getClient().getTickCount() + constants[9];
         }

      }
   }
}
