/*
 * Maps each TOAElementType ordinal to a case number: DEATH 1, FIRE 2, AIR 3, LIGHTNING 4.
 */
package toa.tasks;

class ElementSwitchMap {
   private static int[] intConstants;
   static final int[] switchMap;

   static {
      initIntConstants();
      // Each entry is filled on its own so a missing enum constant only skips that entry.
      switchMap = new int[TOAElementType.values().length];
      try {
         switchMap[TOAElementType.DEATH.ordinal()] = intConstants[0];
      } catch (NoSuchFieldError ignored) {
      }
      try {
         switchMap[TOAElementType.FIRE.ordinal()] = intConstants[1];
      } catch (NoSuchFieldError ignored) {
      }
      try {
         switchMap[TOAElementType.AIR.ordinal()] = intConstants[2];
      } catch (NoSuchFieldError ignored) {
      }
      try {
         switchMap[TOAElementType.LIGHTNING.ordinal()] = intConstants[3];
      } catch (NoSuchFieldError ignored) {
      }
   }

   private static void initIntConstants() {
      intConstants = new int[4];
      intConstants[0] = " ".length();
      intConstants[1] = "  ".length();
      intConstants[2] = "   ".length();
      // 0x23 ^ 0x27 is 4, so the four entries run from 1 to 4 in the order listed.
      intConstants[3] = 0x23 ^ 0x27;
   }
}
