package toa.tasks;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
public class LootTracker {
    private final Map<ItemId, Integer> itemCounts = new HashMap<>();
    private int lastLootTick, lastActionTick;
    private static final String INTERACT_ACTION = decode("", "");
    private static final String NPC_NAME = decode("", "");
    private static final int LOOT_WIDGET_GROUP = 778;
    private static final int LOOT_WIDGET_CHILD = 5;
    // Item id of an empty widget slot
    private static final int EMPTY_ITEM_ID = -1;
    private static final int COOLDOWN_TICKS = 4;
    private static final int LOW_HEALTH = 35;
    private static final int LOOT_REGION_1 = 15696;
    private static final int LOOT_REGION_2 = 15184;
    private static final int NAMED_NPC_HEALTH_THRESHOLD = 50;
    private static final int LOOT_REGION_HEALTH_THRESHOLD = 70;
    private static final int NO_MOBS_HEALTH_THRESHOLD = 30;
    private static final int MOBS_HEALTH_THRESHOLD = 40;


    @Subscribe
    public void onGameStateChanged(GameStateChanged event) {
        if (event.getGameState().equals(GameState.LOGGED_IN) && !Static.getClient().isInInstancedRegion()) {
            itemCounts.clear();
        }
    }

    @Subscribe
    public void onWidgetLoaded(WidgetLoaded event) {
        if(intEquals(event.getGroupId(), LOOT_WIDGET_GROUP)) {
            Widget widget = this.getLootWidget();
            if(!isNotNull(widget) || isNull(widget.getChildren())) return;

            itemCounts.clear();
            for (var v : widget.getChildren()) {
                if(intEquals(v.getItemId(), EMPTY_ITEM_ID)) continue;

                ItemId itemId = ItemId.of(v.getItemId());
                int existingCount = itemCounts.getOrDefault(itemId, 0);
                itemCounts.put(itemId, existingCount + v.getItemQuantity());
            }
        }
    }

    public boolean isLootCooldownElapsed() {
        return intGreaterOrEqual(Static.getClient().getTickCount() - lastLootTick, 1);
    }

    public boolean isActionCooldownElapsed() {
        return intGreaterOrEqual(Static.getClient().getTickCount() - lastActionTick, COOLDOWN_TICKS);
    }

    public boolean isBothCooldownsElapsed() {
        return intGreaterOrEqual(Static.getClient().getTickCount() - lastLootTick, COOLDOWN_TICKS) &&
                intGreaterOrEqual(Static.getClient().getTickCount() - lastActionTick, COOLDOWN_TICKS);
    }

    public boolean isLootWidgetVisible() {
        return Widgets.isVisible(getLootWidget());
    }

    public Widget getLootWidget() {
        return Widgets.get(LOOT_WIDGET_GROUP, LOOT_WIDGET_CHILD);
    }

    public void countItems(Widget widget) {
        if((!isNotNull(widget)) || (isNull(widget.getChildren()))) return;

        for (var v : widget.getChildren()) {
            int itemId = v.getItemId();
            if(intEquals(itemId, EMPTY_ITEM_ID)) continue;

            ItemId itemIdObj = ItemId.of(itemId);
            int existingCount = itemCounts.getOrDefault(itemIdObj, 0);
            int itemQuantity = v.getItemQuantity();
            itemCounts.put(itemIdObj, existingCount + itemQuantity);
        }
    }

    public void consumeItem(ItemId id) {
        Widget widget = this.getLootWidget();
        if(!isNotNull(widget) || isNull(widget.getChildren())) return;

        for (var v : widget.getChildren()) {
            if(isZero(id.getIds().contains(v.getItemId()) ? 1 : 0)) continue;
            if(intEquals(v.getItemId(), EMPTY_ITEM_ID)) continue;

            itemCounts.put(id, itemCounts.getOrDefault(id, 0) - 1);
            if(isNonPositive(itemCounts.get(id))) {
                itemCounts.remove(id);
            }

            v.interact(INTERACT_ACTION);
            break;
        }
    }

    public boolean isInLootRegion() {
        return isNotZero(isInRegion(LOOT_REGION_1) ? 1 : 0) || isNotZero(isInRegion(LOOT_REGION_2) ? 1 : 0);
    }

    public boolean isHealthLow() {
        return intLessOrEqual(Combat.getCurrentHealth(), LOW_HEALTH);
    }

    public Map<ItemId, Integer> getItemCounts() {
        return itemCounts;
    }

    public void recordLootTick() {
        lastLootTick = Static.getClient().getTickCount();
    }

    public void recordActionTick() {
        lastActionTick = Static.getClient().getTickCount();
    }

    public boolean isInRegion(int region) {
        return Arrays.stream(Static.getClient().getMapRegions()).anyMatch(r -> intEquals(r, region));
    }

    public boolean isHealthBelowThreshold() {
        List<NPC> mobs = NPCs.getAll(npc -> {
            if(isSameObject(npc.getInteracting(), Players.getLocal())) {
                return true;
            }
            return false;
        });

        if(isNotNull(NPCs.getNearest(n -> n.getName().contains(NPC_NAME)))) {
            if(intLessThan(Combat.getCurrentHealth(), NAMED_NPC_HEALTH_THRESHOLD)) {
                return true;
            }
            return false;
        }

        if(isNotZero(isInLootRegion() ? 1 : 0)) {
            return intLessThan(Combat.getCurrentHealth(), LOOT_REGION_HEALTH_THRESHOLD);
        }

        boolean noMobs = isNotZero(mobs.isEmpty() ? 1 : 0);
        int threshold = noMobs ? NO_MOBS_HEALTH_THRESHOLD : MOBS_HEALTH_THRESHOLD;
        return intLessThan(Combat.getCurrentHealth(), threshold);
    }

    private static boolean isSameObject(Object o1, Object o2) {
        return o1 == o2;
    }

    private static boolean isNonPositive(int a) {
        return a <= 0;
    }

    private static boolean isZero(int a) {
        return a == 0;
    }

    private static boolean isNotZero(int a) {
        return !isZero(a);
    }

    private static boolean intEquals(int a, int b) {
        return a == b;
    }

    private static boolean intGreaterOrEqual(int a, int b) {
        return a >= b;
    }

    private static boolean intLessOrEqual(int a, int b) {
        return a <= b;
    }

    private static boolean intLessThan(int a, int b) {
        return a < b;
    }

    private static boolean isNotNull(Object o) {
        return !isNull(o);
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String decode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }
}
