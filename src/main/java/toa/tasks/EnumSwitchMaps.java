package toa.tasks;

import com.openosrs.client.util.WeaponStyle;

import net.runelite.api.Prayer;

/**
 * Ordinal lookup tables used by switches over {@link Prayer} and {@link WeaponStyle}.
 */
class EnumSwitchMaps
{

    private static int[] intTable;
    static final int[] weaponStyleSwitchMap;
    static final int[] prayerSwitchMap;

    static
    {
        initIntTable();

        prayerSwitchMap = new int[Prayer.values().length];

        try
        {
            prayerSwitchMap[Prayer.PROTECT_FROM_MELEE.ordinal()] = intTable[0];
        }
        catch (NoSuchFieldError ex)
        {
        }

        try
        {
            prayerSwitchMap[Prayer.PROTECT_FROM_MISSILES.ordinal()] = intTable[1];
        }
        catch (NoSuchFieldError ex)
        {
        }

        try
        {
            prayerSwitchMap[Prayer.PROTECT_FROM_MAGIC.ordinal()] = intTable[2];
        }
        catch (NoSuchFieldError ex)
        {
        }

        try
        {
            prayerSwitchMap[Prayer.ULTIMATE_STRENGTH.ordinal()] = intTable[3];
        }
        catch (NoSuchFieldError ex)
        {
        }

        try
        {
            prayerSwitchMap[Prayer.CHIVALRY.ordinal()] = intTable[4];
        }
        catch (NoSuchFieldError ex)
        {
        }

        try
        {
            prayerSwitchMap[Prayer.PIETY.ordinal()] = intTable[5];
        }
        catch (NoSuchFieldError ex)
        {
        }

        try
        {
            prayerSwitchMap[Prayer.RIGOUR.ordinal()] = intTable[6];
        }
        catch (NoSuchFieldError ex)
        {
        }

        try
        {
            prayerSwitchMap[Prayer.AUGURY.ordinal()] = intTable[7];
        }
        catch (NoSuchFieldError ex)
        {
        }

        weaponStyleSwitchMap = new int[WeaponStyle.values().length];

        try
        {
            weaponStyleSwitchMap[WeaponStyle.MELEE.ordinal()] = intTable[0];
        }
        catch (NoSuchFieldError ex)
        {
        }

        try
        {
            weaponStyleSwitchMap[WeaponStyle.RANGE.ordinal()] = intTable[1];
        }
        catch (NoSuchFieldError ex)
        {
        }

        try
        {
            weaponStyleSwitchMap[WeaponStyle.MAGIC.ordinal()] = intTable[2];
        }
        catch (NoSuchFieldError ex)
        {
        }
    }

    private static void initIntTable()
    {
        intTable = new int[8];
        intTable[0] = " ".length();
        intTable[1] = "  ".length();
        intTable[2] = "   ".length();
        intTable[3] = 4;
        intTable[4] = 5;
        intTable[5] = 6;
        intTable[6] = 7;
        intTable[7] = 8;
    }
}
