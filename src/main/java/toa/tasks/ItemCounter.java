package toa.tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Singleton;

import net.runelite.api.GameState;
import net.runelite.api.NPC;
import net.runelite.api.events.GameStateChanged;
import net.runelite.api.events.WidgetLoaded;
import net.runelite.api.widgets.Widget;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.widgets.Widgets;
import net.unethicalite.client.Static;

@Singleton
public class ItemCounter
{
    private final Map<ItemGroup, Integer> itemCounts = new HashMap<>();
    private int lastTickMark, lastActionTick;
    private static final String NPC_NAME_PART = decxor("", ""),
        ITEM_ACTION = decryptDes("", "");
    private static final int inventoryGroupId = 778, inventoryChildId = 5;

    public void countItems(Widget inventory)
    {
        if (inventory == null || inventory.getChildren() == null)
        {
            return;
        }

        for (Widget item : inventory.getChildren())
        {
            int itemId = item.getItemId();

            if (itemId == -1)
            {
                continue;
            }

            ItemGroup itemGroup = ItemGroup.fromItemId(itemId);
            int count = itemCounts.getOrDefault(itemGroup, 0);
            itemCounts.put(itemGroup, count + item.getItemQuantity());
        }
    }

    @Subscribe
    public void onWidgetLoaded(WidgetLoaded widgetLoaded)
    {
        if (widgetLoaded.getGroupId() != inventoryGroupId)
        {
            return;
        }

        Widget inventory = getInventoryWidget();

        if (inventory == null || inventory.getChildren() == null)
        {
            return;
        }

        this.itemCounts.clear();

        for (Widget item : inventory.getChildren())
        {
            if (item.getItemId() == -1)
            {
                continue;
            }

            ItemGroup itemGroup = ItemGroup.fromItemId(item.getItemId());
            int count = itemCounts.getOrDefault(itemGroup, 0);
            itemCounts.put(itemGroup, count + item.getItemQuantity());
        }
    }

    @Subscribe
    public void onGameStateChanged(GameStateChanged event)
    {
        // logged in outside of an instanced region
        if (event.getGameState() == GameState.LOGGED_IN && !Static.getClient().isInInstancedRegion())
        {
            this.itemCounts.clear();
        }
    }

    public boolean isInAllowedRegion()
    {
        return isInMapRegion(15696) || isInMapRegion(15184);
    }

    public void removeItem(ItemGroup itemGroup)
    {
        Widget inventory = getInventoryWidget();

        if (inventory == null || inventory.getChildren() == null)
        {
            return;
        }

        for (Widget item : inventory.getChildren())
        {
            if (itemGroup.getItemIds().contains(item.getItemId()))
            {
                if (item.getItemId() == -1)
                {
                    continue;
                }

                itemCounts.put(itemGroup, itemCounts.getOrDefault(itemGroup, 0) - 1);

                if (itemCounts.get(itemGroup) <= 0)
                {
                    itemCounts.remove(itemGroup);
                }

                item.interact(ITEM_ACTION);

                return;
            }
        }
    }

    public void markTick()
    {
        this.lastTickMark = Static.getClient().getTickCount();
    }

    public void markActionTick()
    {
        this.lastActionTick = Static.getClient().getTickCount();
    }

    public Widget getInventoryWidget()
    {
        return Widgets.get(inventoryGroupId, inventoryChildId);
    }

    public boolean hasTickPassed()
    {
        return Static.getClient().getTickCount() - lastTickMark > 0;
    }

    public boolean isCooldownElapsed()
    {
        return Static.getClient().getTickCount() - lastTickMark >= 4 && Static.getClient().getTickCount() - lastActionTick >= 4;
    }

    public boolean isInventoryVisible()
    {
        return Widgets.isVisible(getInventoryWidget());
    }

    public boolean isActionCooldownOver()
    {
        return Static.getClient().getTickCount() - lastActionTick >= 4;
    }

    public boolean isLowHealth()
    {
        return Combat.getCurrentHealth() <= 35;
    }

    public boolean isFighting()
    {
        List<NPC> npcs = NPCs.getAll(n -> n.getInteracting() == Players.getLocal());

        NPC namedNpc = NPCs.getNearest(n -> n.getName().contains(NPC_NAME_PART));

        if (namedNpc != null)
        {
            return Combat.getCurrentHealth() < 50;
        }

        if (isInAllowedRegion())
        {
            return Combat.getCurrentHealth() < 70;
        }

        return Combat.getCurrentHealth() < (npcs.isEmpty() ? 30 : 40);
    }

    public Map<ItemGroup, Integer> getItemCounts()
    {
        return itemCounts;
    }

    public boolean isInMapRegion(int regionId)
    {
        int[] regions = Static.getClient().getMapRegions();

        for (int i = 0; i < regions.length; ++i)
        {
            if (regions[i] == regionId)
            {
                return true;
            }
        }

        return false;
    }

    private static String decryptDes(String crypt, String key)
    {
        try
        {
            byte[] digestOfPassword = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            byte[] keyBytes = Arrays.copyOf(digestOfPassword, 8);

            SecretKeySpec keyS = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keyS);

            byte[] plainBytes = cipher.doFinal(Base64.getDecoder().decode(crypt.getBytes(StandardCharsets.UTF_8)));
            return new String(plainBytes, StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    private static String decxor(String xor, String key) {
        char[] keys = key.toCharArray();
        char[] chars = new String(Base64.getDecoder().decode(xor.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8).toCharArray();
        StringBuilder output = new StringBuilder();

        for (int i = 0, j = 0; i < chars.length; j++, i++) {
            output.append((char)(chars[i] ^ keys[j % keys.length]));
        }

        return String.valueOf(output);
    }

}
