/*
 * Maps five Skill constants to case numbers 1 through 5 in an array indexed by ordinal, so
 * switches can branch on the stored number; every other skill keeps 0.
 */
package toa.tasks;

import net.runelite.api.Skill;

// Case indices for switches over Skill
class SkillIndexMap
{
    /**
     * Sized from Skill.values() so any ordinal is a valid index.
     */
    static final int[] $SwitchMap$net$runelite$api$Skill = new int[Skill.values().length];
    
    static {
        // Each assignment has its own guard, so a NoSuchFieldError leaves only that slot at 0
        // while the remaining entries are still filled.
        try {
            $SwitchMap$net$runelite$api$Skill[Skill.ATTACK.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$net$runelite$api$Skill[Skill.STRENGTH.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$net$runelite$api$Skill[Skill.DEFENCE.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$net$runelite$api$Skill[Skill.RANGED.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$net$runelite$api$Skill[Skill.MAGIC.ordinal()] = 5;
        }
        catch (NoSuchFieldError ignored) {
        }
    }
}
