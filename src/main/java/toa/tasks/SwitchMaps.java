package toa.tasks;

import com.openosrs.client.util.WeaponStyle;

import net.runelite.api.Prayer;

/**
 * Lookup tables that map enum constants to the case numbers used by switch statements on them.
 */
class SwitchMaps {
    static final int[] prayerMap = new int[Prayer.values().length];
    static final int[] weaponStyleMap = new int[WeaponStyle.values().length];

    static {
        try {
            SwitchMaps.prayerMap[Prayer.PROTECT_FROM_MELEE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            SwitchMaps.prayerMap[Prayer.PROTECT_FROM_MISSILES.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            SwitchMaps.prayerMap[Prayer.PROTECT_FROM_MAGIC.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            SwitchMaps.prayerMap[Prayer.ULTIMATE_STRENGTH.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            SwitchMaps.prayerMap[Prayer.CHIVALRY.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            SwitchMaps.prayerMap[Prayer.PIETY.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            SwitchMaps.prayerMap[Prayer.RIGOUR.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            SwitchMaps.prayerMap[Prayer.AUGURY.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            SwitchMaps.weaponStyleMap[WeaponStyle.MELEE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            SwitchMaps.weaponStyleMap[WeaponStyle.RANGE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            SwitchMaps.weaponStyleMap[WeaponStyle.MAGIC.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
