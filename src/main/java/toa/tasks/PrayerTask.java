package toa.tasks;

import com.openosrs.client.util.WeaponMap;
import com.openosrs.client.util.WeaponStyle;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.Task;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.InventoryID;
import net.runelite.api.Item;
import net.runelite.api.ItemContainer;
import net.runelite.api.Prayer;
import net.runelite.api.Skill;
import net.runelite.api.widgets.Widget;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.game.Skills;
import net.unethicalite.api.game.Vars;
import net.unethicalite.api.packets.WidgetPackets;
import net.unethicalite.api.widgets.Prayers;
import net.unethicalite.api.widgets.Widgets;
import net.unethicalite.client.Static;

public abstract class PrayerTask extends Task {
    protected final TOAConfig config;
    protected final SquireRennoVel plugin;
    public static final int IDLE_POSE;

    private static int[] constants;
    private static String[] lookupStrings;

    static {
        initConstants();
        initLookupStrings();
        IDLE_POSE = constants[8];
    }

    private static void initLookupStrings() {
        lookupStrings = new String[constants[2]];
        lookupStrings[constants[0]] = decryptAes("", "");
        lookupStrings[constants[1]] = decryptAes("", "");
        lookupStrings[constants[4]] = decodeXorBase64("", "");
    }

    public Prayer getCombatPrayer()
    {
        ItemContainer equip = Static.getClient().getItemContainer(InventoryID.EQUIPMENT);
        if (isNull(equip)) {
            return config.meleePrayer().getPrayer();
        }

        Item weapon = equip.getItem(constants[2]);
        if (isNotNull(weapon))
        {
            WeaponStyle style = WeaponMap.StyleMap.getOrDefault(weapon.getId(), WeaponStyle.MELEE);
            switch (style)
            {
                case MELEE:
                    return config.meleePrayer().getPrayer();
                case RANGE:
                    return config.rangePrayer().getPrayer();
                case MAGIC:
                    return config.magePrayer().getPrayer();
                default:
                    break;
            }
        }

        // No weapon or no matching style, so guess from the attack style widget's single action
        Widget currentAttackStyleWidget = Widgets.get(Combat.getAttackStyle().getWidgetInfo());
        if (isNotNull(currentAttackStyleWidget))
        {
            String[] options = currentAttackStyleWidget.getActions();
            if (isNotNull(options) && isEqual(options.length, constants[1]))
            {
                String option = options[constants[0]];
                int styleIndex = constants[3];
                if (isNonZero(option.equals(lookupStrings[constants[4]]) ? 1 : 0)) {
                    styleIndex = constants[4];
                } else if (isNonZero(option.equals(lookupStrings[constants[1]]) ? 1 : 0)) {
                    styleIndex = constants[1];
                } else if (isNonZero(option.equals(lookupStrings[constants[0]]) ? 1 : 0)) {
                    styleIndex = constants[0];
                }

                switch (styleIndex)
                {
                    case 0:
                        return config.rangePrayer().getPrayer();
                    case 1:
                    case 2:
                        return config.magePrayer().getPrayer();
                    default:
                        break;
                }
            }
        }

        return config.meleePrayer().getPrayer();
    }

    private Prayer getFallbackPrayer()
    {
        if (isAtLeast(Skills.getLevel(Skill.PRAYER), constants[5]) && !isZero(Vars.getVarp(constants[6]))) {
            return isAtLeast(Skills.getLevel(Skill.PRAYER), constants[7]) ? Prayer.PIETY : Prayer.CHIVALRY;
        } else {
            return Prayer.ULTIMATE_STRENGTH;
        }
    }

    public abstract int getMapRegion();

    public abstract PrayerMode getPrayerMode();

    public abstract boolean shouldRun();

    public abstract boolean shouldPray();

    public abstract List<Prayer> getPrayers();

    private boolean containsMapRegion(int[] regions, int region) {
        for (int mapRegion : regions) {
            if (isEqual(mapRegion, region)) {
                return constants[1] != 0;
            }
        }
        return constants[0] != 0;
    }

    private boolean isInTargetRegion() {
        for (int mapRegion: Static.getClient().getMapRegions())
            if (isEqual(mapRegion, getMapRegion()))
                return constants[1] != 0;

        return constants[0] != 0;
    }

    @Override
    public boolean run() {
        if (isZero(isInTargetRegion() ? 1 : 0) || isSame(getPrayerMode(), PrayerMode.NONE) || isZero(shouldRun() ? 1 : 0)) {
            return constants[0] != 0;
        }

        if (isEqual(Players.getLocal().getPoseAnimation(), IDLE_POSE) || isZero(Prayers.getPoints())) {
            disablePrayers();
            return constants[0] != 0;
        }

        List<Prayer> prayers = getPrayers();

        if (isZero(shouldPray() ? 1 : 0)) {
            disablePrayers();
            return constants[0] != 0;
        }

        if (isGreaterThan(Combat.getCurrentHealth(), Skills.getLevel(Skill.HITPOINTS))) {
            prayers = new ArrayList<>(prayers);
            prayers.add(Prayer.RAPID_HEAL);
        }

        if (isSame(getPrayerMode(), PrayerMode.FLICK)) {
            Prayers.flick(prayers);
        } else {
            for (Prayer prayer : prayers) {
                if (isZero(Prayers.isEnabled(prayer) ? 1 : 0)) {
                    Prayers.toggle(prayer);
                }
            }
        }
        return constants[1] != 0;
    }

    /**
     * Clicks each supplied prayer that is enabled, or every supplied prayer when reset is set
     *
     * @param prayers List of prayers to click
     * @param reset If true, clicks every prayer in the list
     * @return If at least one disabled prayer was left unclicked
     */
    public boolean activatePrayers(List<Prayer> prayers, boolean reset) {
        int anyLeftDisabled = constants[0];
        for (Prayer prayer : prayers) {
            if (isZero(Prayers.isEnabled(prayer) ? 1 : 0) && !isNonZero(reset ? 1 : 0)) {
                if (isZero(Prayers.isEnabled(prayer) ? 1 : 0))
                    anyLeftDisabled = constants[1];
            } else
                clickPrayer(prayer);
        }

        return (anyLeftDisabled&constants[1]) != 0;
    }

    public boolean usePrayers(List<Prayer> prayers) {
        Map<Prayer, Prayer> conflictingPrayers = new HashMap<>();
        for (Prayer prayer : Prayer.values()) {
            int prayerState = prayers.contains(prayer) ? 1 : 0;
            int prayerEnabled = Prayers.isEnabled(prayer) ? 1 : 0;
            if (isZero(prayerState) && isNonZero(prayerEnabled)) {
                clickPrayer(prayer);
            } else {
                continue;
            }

            switch (prayer) {
                case PROTECT_FROM_MELEE:
                    conflictingPrayers.put(Prayer.PROTECT_FROM_MAGIC, prayer);
                    conflictingPrayers.put(Prayer.PROTECT_FROM_MISSILES, prayer);
                    break;
                case PROTECT_FROM_MISSILES:
                    conflictingPrayers.put(Prayer.PROTECT_FROM_MELEE, prayer);
                    conflictingPrayers.put(Prayer.PROTECT_FROM_MAGIC, prayer);
                    break;
                case PROTECT_FROM_MAGIC:
                    conflictingPrayers.put(Prayer.PROTECT_FROM_MELEE, prayer);
                    conflictingPrayers.put(Prayer.PROTECT_FROM_MISSILES, prayer);
                    break;
                case ULTIMATE_STRENGTH:
                case CHIVALRY:
                case PIETY:
                    conflictingPrayers.put(Prayer.RIGOUR, prayer);
                    conflictingPrayers.put(Prayer.EAGLE_EYE, prayer);
                    conflictingPrayers.put(Prayer.AUGURY, prayer);
                    break;
                case RIGOUR:
                    conflictingPrayers.put(Prayer.PIETY, prayer);
                    conflictingPrayers.put(Prayer.AUGURY, prayer);
                    break;
                case AUGURY:
                    conflictingPrayers.put(Prayer.PIETY, prayer);
                    conflictingPrayers.put(Prayer.RIGOUR, prayer);
                    break;
                default:
                    break;
            }
        }

        // First pass skips conflicting prayers, second pass handles all of them
        boolean anyLeftDisabled = applyPrayerMapping(prayers, constants[0] != 0, conflictingPrayers);
        if (isNonZero(anyLeftDisabled ? 1 : 0)) {
            sleep(constants[1]);
        }
        applyPrayerMapping(prayers, constants[1] != 0, conflictingPrayers);

        return constants[1] != 0;
    }

    private boolean applyPrayerMapping(List<Prayer> prayers, boolean secondPass, Map<Prayer, Prayer> conflictingPrayers) {
        boolean anyLeftDisabled = constants[0] != 0;
        for (Prayer prayer : prayers) {
            int isProtectItem = isSame(prayer, Prayer.PROTECT_ITEM) ? 1 : 0;
            if (isProtectItem != 0) {
                continue;
            } else if (isZero(secondPass ? 1 : 0) && isNonZero(conflictingPrayers.containsKey(prayer) ? 1 : 0)) {
                continue;
            }

            // Leave disabled prayers alone on the first pass, click the rest
            if (isZero(Prayers.isEnabled(prayer) ? 1 : 0) && !isNonZero(secondPass ? 1 : 0)) {
                if (isZero(Prayers.isEnabled(prayer) ? 1 : 0)) {
                    anyLeftDisabled = constants[1] != 0;
                }
            } else {
                clickPrayer(prayer);
            }
        }
        return anyLeftDisabled;
    }

    private static String decryptAes(String encrypted, String keyStr) {
        try {
            MessageDigest sha;
            SecretKeySpec secretKey;
            byte[] key = keyStr.getBytes(StandardCharsets.UTF_8);
            sha = MessageDigest.getInstance("");
            key = sha.digest(key);
            secretKey = new SecretKeySpec(key, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[4], secretKey);
            byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decodeXorBase64(String xorBase64, String key) {
        xorBase64 = new String(Base64.getDecoder().decode(xorBase64.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];

        for (char c : xorBase64.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }

        return String.valueOf(result);
    }

    private static void disablePrayers() {
        Prayers.disableAll();
    }

    private void clickPrayer(Prayer prayer) {
        Widget prayerWidget = Widgets.get(prayer.getWidgetInfo());
        if (isNull(prayerWidget)) return;
        WidgetPackets.widgetFirstOption(prayerWidget);
    }

    public PrayerTask(SquireRennoVel plugin, TOAConfig config) {
        this.plugin = plugin;
        this.config = config;
    }

    private static boolean isLessThan(int a, int b) {
        return a < b;
    }

    private static boolean isEqual(int a, int b) {
        return a == b;
    }

    private static boolean isGreaterThan(int a, int b) {
        return a > b;
    }

    private static boolean isAtLeast(int a, int b) {
        return a >= b;
    }

    private static boolean isNotEqual(int a, int b) {
        return a != b;
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    private static boolean isZero(int a) {
        return a == 0;
    }

    private static boolean isNonZero(int a) {
        return a != 0;
    }

    private static boolean isSame(Object a, Object b) {
        return a == b;
    }

    private static boolean isNotSame(Object a, Object b) {
        return a != b;
    }

    private static void initConstants() {
        constants = new int[9];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 3;
        constants[3] = -1;
        constants[4] = 2;
        constants[5] = 60;
        constants[6] = 3909;
        constants[7] = 70;
        constants[8] = 5538;
    }
}
