package toa.tasks;

import com.openosrs.client.util.WeaponMap;
import com.openosrs.client.util.WeaponStyle;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.Task;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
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

public abstract class PrayerFlickTask extends Task
{

    public static final int IDLE_ANIMATION = 5538;
    protected final TOAConfig config;
    protected final SquireRennoVel plugin;

    // Attack style names compared against the first action of the attack style widget
    private static String[] stringTable;

    static
    {
        initStringTable();
    }

    public PrayerFlickTask(SquireRennoVel plugin, TOAConfig config)
    {
        this.plugin = plugin;
        this.config = config;
    }

    private void clickPrayer(Prayer prayer)
    {
        Widget widget = Widgets.get(prayer.getWidgetInfo());
        if (widget == null)
        {
            return;
        }

        WidgetPackets.widgetFirstOption(widget);
    }

    public Prayer getWeaponPrayer()
    {
        final ItemContainer equipmentContainer = Static.getClient().getItemContainer(InventoryID.EQUIPMENT);
        if (equipmentContainer == null)
        {
            return config.meleePrayer().getPrayer();
        }

        // weapon slot
        final Item weapon = equipmentContainer.getItem(3);
        if (weapon != null)
        {
            WeaponStyle weaponStyle = WeaponMap.StyleMap.getOrDefault(weapon.getId(), WeaponStyle.MELEE);
            switch (weaponStyle)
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

        Widget widget = Widgets.get(Combat.getAttackStyle().getWidgetInfo());
        if (widget != null)
        {
            String[] actions = widget.getActions();
            if (actions != null && actions.length == 1)
            {
                String action = actions[0];
                int autoIndex = -1;
                switch (action.hashCode())
                {
                    case -2145894367:
                        if (action.equals(stringTable[2]))
                        {
                            autoIndex = 2;
                        }
                        break;
                    case -2067063020:
                        if (action.equals(stringTable[1]))
                        {
                            autoIndex = 1;
                        }
                        break;
                    case 78729436:
                        if (action.equals(stringTable[0]))
                        {
                            autoIndex = 0;
                        }
                        break;
                    default:
                        break;
                }

                switch (autoIndex)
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

    private Prayer getPrayerForLevel() {

        // Chivalry and Piety are only used while varp 3909 is set
        if (Skills.getLevel(Skill.PRAYER) < 60 || Vars.getVarp(3909) == 0)
        {
            return Prayer.ULTIMATE_STRENGTH;
        }
        if (Skills.getLevel(Skill.PRAYER) >= 70)
            return Prayer.PIETY;
        else
            return Prayer.CHIVALRY;
    }

    private boolean activatePrayers(List<Prayer> prayers, boolean forceClick, Map<Prayer, Prayer> protMap)
    {
        boolean couldNotEnable = false;
        for (Prayer prayer : prayers)
        {
            if (prayer == Prayer.PROTECT_ITEM) continue;

            if (!forceClick && protMap.containsKey(prayer))
            {
                continue;
            }

            if (forceClick || Prayers.isEnabled(prayer))
            {
                clickPrayer(prayer);
            } else
            {
                if (!Prayers.isEnabled(prayer))
                {
                    couldNotEnable = true;
                }
            }
        }

        return couldNotEnable;
    }

    public boolean activateProtectionPrayers(List<Prayer> allPrayers)
    {
        Map<Prayer, Prayer> protectedPrayerIcon = new HashMap<>();
        for (Prayer prayer : Prayer.values())
        {
            if (!allPrayers.contains(prayer) && Prayers.isEnabled(prayer))
            {
                clickPrayer(prayer);
                switch (prayer)
                {
                    case PROTECT_FROM_MELEE: {
                        protectedPrayerIcon.put(Prayer.PROTECT_FROM_MAGIC, prayer);
                        protectedPrayerIcon.put(Prayer.PROTECT_FROM_MISSILES, prayer);
                    }
                    break;
                    case PROTECT_FROM_MISSILES: {
                        protectedPrayerIcon.put(Prayer.PROTECT_FROM_MELEE, prayer);
                        protectedPrayerIcon.put(Prayer.PROTECT_FROM_MAGIC, prayer);
                    }
                    break;
                    case PROTECT_FROM_MAGIC: {
                        protectedPrayerIcon.put(Prayer.PROTECT_FROM_MELEE, prayer);
                        protectedPrayerIcon.put(Prayer.PROTECT_FROM_MISSILES, prayer);
                    }
                    break;
                    case PIETY:
                    case CHIVALRY:
                    case ULTIMATE_STRENGTH:
                        protectedPrayerIcon.put(Prayer.RIGOUR, prayer);
                        protectedPrayerIcon.put(Prayer.EAGLE_EYE, prayer);
                        protectedPrayerIcon.put(Prayer.AUGURY, prayer);
                        break;
                    case RIGOUR: {
                        protectedPrayerIcon.put(Prayer.PIETY, prayer);
                        protectedPrayerIcon.put(Prayer.AUGURY, prayer);
                    }
                    break;
                    case AUGURY: {
                        protectedPrayerIcon.put(Prayer.PIETY, prayer);
                        protectedPrayerIcon.put(Prayer.RIGOUR, prayer);
                    }
                    break;
                    default:
                        break;
                }
            }
        }

        if (activatePrayers(allPrayers, false, protectedPrayerIcon))
        {
            /* Sleep if some prayer is still off */
            sleep(1);
        }

        activatePrayers(allPrayers, true, protectedPrayerIcon);
        return true;
    }

    private boolean containsValue(int[] arr, int value)
    {
        for (int i : arr)
        {
            if (i == value)
            {
                return true;
            }
        }

        return false;
    }

    public boolean clickPrayers(List<Prayer> prayers, boolean ignoreClientState)
    {
        boolean couldNotEnable = false;
        for (Prayer prayer : prayers)
        {
            if (Prayers.isEnabled(prayer) || ignoreClientState)
            {
                Widget widget = Widgets.get(prayer.getWidgetInfo());
                if (widget == null)
                {
                    continue;
                }

                WidgetPackets.widgetFirstOption(widget);
            } else
                {
                 if (!Prayers.isEnabled(prayer))
                {
                    couldNotEnable = true;
                }                
            }            
        }

        return couldNotEnable;
    }

    @Override
    public boolean run()
    {
        if (!isInTargetRegion())
        {
            return false;
        }
        if (getFlickMode() == FlickMode.NONE)
        {
            return false;
        }
        if (!this.isBlocked())
        {
            return false;
        }
        if (Players.getLocal().getPoseAnimation() == IDLE_ANIMATION
                || Prayers.getPoints() == 0)
        {
            disableAllPrayers();
            return false;
        }

        List<Prayer> prayerList = getConfiguredPrayers();
        if (!shouldDisableAll())
        {
            disableAllPrayers();
            return false;
        }

        if (Combat.getCurrentHealth() > Skills.getLevel(Skill.HITPOINTS))
        {
            prayerList = new ArrayList<>(prayerList);
            prayerList.add(Prayer.RAPID_HEAL);
        }

        if (getFlickMode() == FlickMode.FLICK)
        {
            Prayers.flick(prayerList);
        } else
            {
            for (Prayer prayer : prayerList)
            {
                if (!Prayers.isEnabled(prayer))
                {
                    Prayers.toggle(prayer);
                }
               
            }                
        }

        return true;
    }

    public abstract List<Prayer> getConfiguredPrayers();
    

    public abstract FlickMode getFlickMode();

    public abstract int getRegionId();

    public abstract boolean isBlocked();

    
    private boolean isInTargetRegion()
    {
        for (int i : Static.getClient().getMapRegions())
        {
            if (i == getRegionId())
            {
                return true;
            }
        }

        return false;
    }

    public abstract boolean shouldDisableAll();

    private static void disableAllPrayers()
    {
        Prayers.disableAll();
    }

    private static void initStringTable() {
        stringTable = new String[3];
        stringTable[0] = decodeXor("", "");
        stringTable[1] = decodeDes("", "");
        stringTable[2] = decodeXor("", "");
    }

    private static String decodeXor(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : data.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    private static String decodeDes(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
