/*
 * Builds two lookup tables that turn Prayer and WeaponStyle constants into small case numbers.
 * Both are filled once, in the static initializer, before either field is read. Prayer ordinals
 * map to 1 to 8, WeaponStyle ordinals map to 1 to 3, and any constant not listed maps to 0.
 */
package toa.tasks;

import com.openosrs.client.util.WeaponStyle;

import net.runelite.api.Prayer;

class PrayerWeaponSwitchMap {

    /**
     * Indexed by Prayer ordinal: PROTECT_FROM_MELEE gives 1 and AUGURY gives 8, while any unlisted
     * prayer gives 0.
     */
    static final int[] $SwitchMap$net$runelite$api$Prayer;
    static final int[] $SwitchMap$com$openosrs$client$util$WeaponStyle;

    static {
        // Sizing from values().length makes every ordinal of the loaded enum a valid index.
        $SwitchMap$net$runelite$api$Prayer = new int[Prayer.values().length];
        // Each entry has its own try, so a constant missing at run time only leaves its slot at 0.
        try {
            $SwitchMap$net$runelite$api$Prayer[Prayer.PROTECT_FROM_MELEE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$net$runelite$api$Prayer[Prayer.PROTECT_FROM_MISSILES.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$net$runelite$api$Prayer[Prayer.PROTECT_FROM_MAGIC.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$net$runelite$api$Prayer[Prayer.ULTIMATE_STRENGTH.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$net$runelite$api$Prayer[Prayer.CHIVALRY.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$net$runelite$api$Prayer[Prayer.PIETY.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$net$runelite$api$Prayer[Prayer.RIGOUR.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$net$runelite$api$Prayer[Prayer.AUGURY.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }

        // Same scheme: MELEE gives 1, RANGE gives 2, MAGIC gives 3, and any other style gives 0.
        $SwitchMap$com$openosrs$client$util$WeaponStyle = new int[WeaponStyle.values().length];
        try {
            $SwitchMap$com$openosrs$client$util$WeaponStyle[WeaponStyle.MELEE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$openosrs$client$util$WeaponStyle[WeaponStyle.RANGE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$openosrs$client$util$WeaponStyle[WeaponStyle.MAGIC.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
