package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import net.runelite.api.Actor;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.Prayer;
import net.runelite.api.events.AnimationChanged;
import net.runelite.api.events.NpcChanged;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Projectiles;
import net.unethicalite.client.Static;

@TaskDesc(
        name = "Handling Akkha Prayers",
        priority = 2147483647,
        register = true
)
public class AkkhaPrayerTask extends PrayerTask {
   private int tickDeadline;
   private Prayer currentPrayer = Prayer.PROTECT_FROM_MELEE;
   private Prayer pendingPrayer;

   @Inject
   public AkkhaPrayerTask(SquireRennoVel plugin, TOAConfig config) {
      super(plugin, config);
      this.pendingPrayer = Prayer.PROTECT_FROM_MAGIC;
   }

   @Override
   public boolean isBusy() {
      return intConstants[0] != 0;
   }

   @Override
   public List<Prayer> getPrayers() {
      String[] names = new String[intConstants[0]];
      names[intConstants[1]] = stringConstants[intConstants[1]];
      NPC akkha = NPCs.getNearest(names);
      if (isNull(akkha)) {
         return List.of(this.getCombatPrayer());
      } else {
         if (intAtLeast(Static.getClient().getTickCount(), this.tickDeadline)) {
            this.currentPrayer = this.pendingPrayer;
         }

         int[] ids = new int[intConstants[0]];
         ids[intConstants[1]] = intConstants[2];
         boolean oozingCheck = isZero(Projectiles.getAll(ids).isEmpty() ? 1 : 0);
         if (isZero(oozingCheck ? 1 : 0) && isSame(this.pendingPrayer, Prayer.PROTECT_FROM_MELEE) && isZero(akkha.isAnimating() ? 1 : 0)) {
            this.currentPrayer = this.pendingPrayer;
         }

         if (intEquals(akkha.getId(), intConstants[3])) {
            this.currentPrayer = Prayer.PROTECT_FROM_MAGIC;
         }

         return List.of(this.getCombatPrayer(), this.currentPrayer);
      }
   }

   @Override
   public PrayerMode getMode() {
      return PrayerMode.FLICK;
   }

   @Override
   public boolean shouldDisablePrayers() {
      SquireRennoVel plugin = this.plugin;
      int[] ids = new int[intConstants[5]];
      ids[intConstants[1]] = intConstants[6];
      ids[intConstants[0]] = intConstants[7];
      ids[intConstants[8]] = intConstants[9];
      ids[intConstants[10]] = intConstants[3];
      return plugin.matchesNpcId(ids);
   }

   @Override
   public int getRegionId() {
      return intConstants[4];
   }

   @Subscribe
   public void onNpcChanged(NpcChanged npcChanged) {
      NPC npc = npcChanged.getNpc();
      if (intEquals(npc.getId(), intConstants[6])) {
         this.pendingPrayer = Prayer.PROTECT_FROM_MELEE;
         "".length();
         if (((0x92 ^ 0x98 ^ (0xF3 ^ 0xC4)) & (0x14 ^ 0x5F ^ (0x1A ^ 0x6C) ^ -" ".length())) == " ".length()) {
            return;
         }
      } else if (intEquals(npc.getId(), intConstants[7])) {
         this.pendingPrayer = Prayer.PROTECT_FROM_MISSILES;
         "".length();
         if (" ".length() == -" ".length()) {
            return;
         }
      } else if (intEquals(npc.getId(), intConstants[9])) {
         this.pendingPrayer = Prayer.PROTECT_FROM_MAGIC;
      }

   }

   @Subscribe
   public void onAnimationChanged(AnimationChanged e) {
      Actor actor = e.getActor();
      if (isNonZero(actor instanceof Player ? 1 : 0)) {
      } else if (intNotEquals(actor.getId(), intConstants[6]) && intNotEquals(actor.getId(), intConstants[7]) && intNotEquals(actor.getId(), intConstants[9])) {
      } else {
         if (intEquals(actor.getAnimation(), intConstants[11])) {
            this.currentPrayer = Prayer.PROTECT_FROM_MELEE;
         }

         if (intEquals(actor.getAnimation(), intConstants[12])) {
            this.currentPrayer = Prayer.PROTECT_FROM_MISSILES;
         }

         if (intEquals(actor.getAnimation(), intConstants[13])) {
            this.currentPrayer = Prayer.PROTECT_FROM_MAGIC;
         }

         this.tickDeadline = Static.getClient().getTickCount() + intConstants[5];
      }
   }

   static {
      initIntConstants();
      initStrings();
   }

   private static boolean intAtLeast(int v1, int v2) {
      return v1 >= v2;
   }

   private static boolean intEquals(int v1, int v2) {
      return v1 == v2;
   }

   private static boolean isSame(Object v1, Object v2) {
      return v1 == v2;
   }

   private static boolean intNotEquals(int v1, int v2) {
      return v1 != v2;
   }

   private static boolean isZero(int v1) {
      return v1 == 0;
   }

   private static boolean intLessThan(int v1, int v2) {
      return v1 < v2;
   }

   private static boolean isNull(Object v) {
      return v == null;
   }

   private static boolean isNonZero(int v1) {
      return v1 != 0;
   }

   // Base64-decodes the input, then XORs it with the repeating key
   private static String decodeXor(String encoded, String key) {
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = intConstants[1];
      char[] chars = encoded.toCharArray();
      int length = chars.length;

      int index = intConstants[1];
      while (intLessThan(index, length)) {
         char ch = chars[index];
         builder.append((char)(ch ^ keyChars[keyIndex++ % keyChars.length]));
         "".length();
         index++;
      }

      return String.valueOf(builder);
   }

   private static String[] stringConstants;

   private static int[] intConstants;

   private static void initStrings() {
      stringConstants = new String[intConstants[0]];
      stringConstants[intConstants[1]] = decodeXor("", "");
   }

   private static void initIntConstants() {
      intConstants = new int[14];
      intConstants[0] = " ".length();
      intConstants[1] = " ".length() & (" ".length() ^ -" ".length());
      intConstants[2] = ~0x20 & 0x8ED;
      intConstants[3] = ~0x4068 & 0x6E7B;
      intConstants[4] = ~0x223 & 0x3B77;
      intConstants[5] = 0xB7 ^ 0xB3;
      intConstants[6] = -(~0x291A & 0x79FB) & (~0x10 & 0x7EFE);
      intConstants[7] = ~0x40E0 & 0x6EEF;
      intConstants[8] = "  ".length();
      intConstants[9] = ~0x414D & 0x6F5D;
      intConstants[10] = "   ".length();
      intConstants[11] = -(~0x3B0A & 0x7BDB) & (~0 & 0x66FA);
      intConstants[12] = ~0x4002 & 0x662E;
      intConstants[13] = -(~0x665 & 0xF77) & (~0x40 & 0x2F7F);
   }



}
