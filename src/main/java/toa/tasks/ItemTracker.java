/*
 * Keeps per-group item counts from the inventory widget and answers tick- and health-based
 * questions for a task loop. Counts are rebuilt whenever the inventory group's widget loads,
 * cleared on a non-instanced login, added to by countItems and decremented by consumeItem, which
 * also clicks the matching slot; getCounts exposes the live map. Two tick stamps, set by markActed
 * and markCounted, gate isOnCooldown, isCountStale and isReadyToAct. Lookup values come from a
 * static int table and two strings decrypted when the class loads, so the static block must run
 * before any of them are read.
 */
package toa.tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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
public class ItemTracker {
    private static String[] strings;
	private static final int inventoryGroupId;
	private static final int inventoryChildId;
	private int lastActionTick;
    private static int[] constants;
    private final Map<ItemGroup, Integer> counts = new HashMap<>();
    private int lastCountTick;
    
    static {
		// initConstants must run first because the two final fields below read slots 11 and 12 of
		// the table it fills.
		initConstants();
		initStrings();
		inventoryGroupId = ItemTracker.constants[11];
		inventoryChildId = ItemTracker.constants[12];
	}

    public boolean isInventoryVisible() {
        return Widgets.isVisible(getInventoryWidget());
    }

    // Compare health against a threshold that depends on nearby NPCs and the current region
    public boolean shouldFight() {
        // Collects NPCs whose interaction target is the local player, compared by reference; the
        // ternary yields 1&1 (true) or 0&1 (false). Only the list's emptiness is used, to pick the
        // last threshold.
        List<NPC> attackers = NPCs.getAll(npc -> isSame(npc.getInteracting(), Players.getLocal()) ? (constants[1] & 1) != 0 : (constants[2] & 1) != 0);
        // The name check takes priority over region and attackers: when such an NPC is near, the
        // answer is health below 50 whatever else holds.
        if (isNotNull(NPCs.getNearest(npc -> npc.getName().contains(strings[1])))) {
            return isLessInt(Combat.getCurrentHealth(), constants[3]);
        }
        if (isNonZero(isInSafeRegion() ? 1 : 0)) {
            return isLessInt(Combat.getCurrentHealth(), constants[4]);
        }
        // Example: outside both regions with no attackers the threshold is 30, so health 35
        // returns false; with one attacker it is 40, and 35 returns true.
        int threshold = isNonZero(attackers.isEmpty() ? 1 : 0) ? constants[5] : constants[6];
        return isLessInt(Combat.getCurrentHealth(), threshold);
    }

	private static boolean isLessInt(int a, int b) {
		return (a < b);
	}
    
    // Check if the given region is among the loaded map regions
    public boolean isInRegion(int region)
    {
    	// Scans every loaded map region, not only the player's own, so a region that is merely in
    	// the loaded area counts as a match.
    	for (int i : Static.getClient().getMapRegions())
    	{
    		if (isEqualInt(i, region))
    		{
    			return constants[1] != 0;
    		}
    	}
    	return constants[2] != 0;
    }
    
    public boolean isInSafeRegion()
    {
    	// The negations reduce to this: false only when neither region 15696 nor 15184 is loaded,
    	// true if either one is.
    	return isZero(isInRegion(constants[7]) ? 1 : 0) && !isNonZero(isInRegion(constants[8]) ? 1 : 0) ? constants[2] != 0 : constants[1] != 0;
    }

    // Check if health is low
    public boolean isLowHealth() {
        // Inclusive comparison: health of exactly 35 counts as low.
        return isAtMost(Combat.getCurrentHealth(), constants[9]) ? (constants[1] & 1) != 0 : (constants[2] & 1) != 0;
    }

	private static boolean isAtMost(int a, int b) {
		return a <= b;
	}

	// Count items in inventory
    public void countItems(Widget inventoryWidget) {
        // Adds onto whatever the map already holds rather than clearing it first, unlike
        // onWidgetLoaded, so a second call on the same widget doubles each total.
        if (isNull(inventoryWidget) || isNull(inventoryWidget.getChildren())) return;

        Widget[] items = inventoryWidget.getChildren();
        for (int i = constants[2]; i < items.length; i++) {
            Widget item = items[i];
            int itemId = item.getItemId();
			// Item id -1 marks an empty slot; skipping it keeps empty slots out of every group.
			if (isEqualInt(itemId, constants[10]))
				continue;

            // Quantities add up per group, so two slots of one group holding 3 and 4 give a count
            // of 7.
            ItemGroup group = ItemGroup.fromItemId(itemId);
            int currentCount = counts.getOrDefault(group, constants[2]);
            counts.put(group, currentCount + item.getItemQuantity());
        }
    }

    // Get the inventory widget
    public Widget getInventoryWidget() {
        Widget inventory = Widgets.get(constants[11], constants[12]);
        return inventory;
    }
    
    @Subscribe
	public void onGameStateChanged(GameStateChanged e)
	{
		if (isSame(e.getGameState(), GameState.LOGGED_IN))
		{
			// Only a login outside an instanced region wipes the counts; logging in inside an
			// instance keeps them.
			if (isZero(Static.getClient().isInInstancedRegion() ? 1 : 0))
			{
                counts.clear();
			}
		}
	}

	@Subscribe
    public void onWidgetLoaded(WidgetLoaded e) {
        // Check if the loaded widget is the inventory group
        if (isEqualInt(e.getGroupId(), constants[11])) {
            Widget inventoryWidget = getInventoryWidget();
            if (isNull(inventoryWidget) || isNull(inventoryWidget.getChildren()))
                return;
        
            // Clear previous counts
            counts.clear();

            // Count items in inventory
            Widget[] items = inventoryWidget.getChildren();
            for (Widget item : items) {
            	if (isEqualInt(item.getItemId(), constants[10]))
            		continue;

                ItemGroup group = ItemGroup.fromItemId(item.getItemId());
                int currentCount = counts.getOrDefault(group, constants[2]);
                counts.put(group, currentCount + item.getItemQuantity());
            }
        }
    }
    
    public void consumeItem(ItemGroup type) {
        Widget inventoryWidget = getInventoryWidget();
        if (isNull(inventoryWidget) || isNull(inventoryWidget.getChildren()))
			return;

        Widget[] items = inventoryWidget.getChildren();
        for (int i = constants[2]; i < items.length; i++) {
            Widget item = items[i];
            // Takes the first slot in widget order whose item id belongs to the group, so at most
            // one item is used per call.
            if (isNonZero(type.getItemIds().contains(item.getItemId()) ? 1 : 0)) {
				if (isEqualInt(item.getItemId(), constants[10]))
					continue;

				// The count drops by one per use whatever the slot's stack size, and the entry is
				// removed at zero or below, so a group with count 1 vanishes from getCounts after
				// one use.
				counts.put(type, counts.getOrDefault(type, constants[2]) - constants[1]);
				if (isNotPositive(counts.get(type)))
					counts.remove(type);

                // Interact with the matching item
                item.interact(strings[constants[2]]);

                // Stops after the first interaction; if no slot matches, the counts stay unchanged
                // and nothing is clicked.
                return;
            }
        }
    }

	private static boolean isNotPositive(int a) {
		return a <= 0;
	}

	private static boolean isNonZero(int value) {
		return value != 0;
	}
    
    private static boolean isEqualInt(int a, int b) {
		return a == b;
	}
	
	private static boolean isNull(Object o)
	{
		return o == null;
	}
	
	private static boolean isNotNull(Object o)
	{
		return o != null;
	}
    
    private static boolean isSame(Object a, Object b)
    {
    	return a == b;
    }
    
    private static boolean isZero(int value)
	{
		return value == 0;
	}
    
	private static void initConstants() {
		constants = new int[14];
		constants[0] = 4;
		constants[1] = " ".length();
		constants[2] = 0;
		constants[3] = 50;
		constants[4] = 70;
		constants[5] = 30;
		constants[6] = 40;
		constants[7] = 15696;
		constants[8] = 15184;
		constants[9] = 35;
		constants[10] = -" ".length();
		constants[11] = 778;
		constants[12] = 5;
		constants[13] = "  ".length();
	}
    
    // Get counts
    public Map<ItemGroup, Integer> getCounts() {
        // Returns the live map itself, so callers see later updates and any change they make
        // alters the tracked counts.
        return counts;
    }
	
	private static void initStrings()
	{
		strings = new String[("  ".length())];
		strings[0] = decrypt("X536q3ZvNhDRu+WCKIQXUg==", "FvgFv");
		strings[1] = decrypt("IeRmm3+x9RI=", "gSyob");
	}

	private static String decrypt(String encrypted, String key)
	{
		try
		{
			// The key bytes are the MD5 digest of the key string, used as a Blowfish key; the mode
			// value 2 below is Cipher.DECRYPT_MODE.
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init("  ".length(), keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}	
		catch (Exception e)
		{
			// On any failure the stack trace is printed and null returned, which leaves that slot
			// of strings null.
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean isOnCooldown() {
        int currentTick = Static.getClient().getTickCount();
        int cooldownTicks = constants[0];
        // True once at least 4 ticks have passed since markActed: after acting at tick 100 it is
        // false at 103 and true at 104.
        return isAtLeast(currentTick - lastActionTick, cooldownTicks) ? (constants[1] & 1) != 0 : (constants[2] & 1) != 0;
    }
    
    /**
     * Mark the current tick as when an action was performed.
     */
    public void markActed() {
        lastActionTick = Static.getClient().getTickCount();
    }
    
    /**
     * Record the current tick as when the item counts were updated.
     */
    public void markCounted() {
        lastCountTick = Static.getClient().getTickCount();
    }
    
    /**
     * Check if at least one tick has passed since the counts were last marked.
     */
    public boolean isCountStale() {
        int currentTick = Static.getClient().getTickCount();
        // True on any later tick than the one markCounted stored, false on that same tick.
        return isPositive(currentTick - lastCountTick) ? (constants[1] & 1) != 0
                : (constants[2] & 1) != 0;
    }

	private static boolean isPositive(int a) {
		return a > 0;
	}
    
    public boolean isReadyToAct() {
        // Both stamps must be at least 4 ticks old; a recent call to either mark method makes this
        // false.
        return (Static.getClient().getTickCount() - lastCountTick >= constants[0]) &&
               (Static.getClient().getTickCount() - lastActionTick >= constants[0]) ? (constants[1] & 1) != 0
				: (constants[2] & 1) != 0;
    }

	private static boolean isAtLeast(int value, int threshold) {
		return value >= threshold;
	}
}
