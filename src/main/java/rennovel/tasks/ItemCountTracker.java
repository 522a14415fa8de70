/*
 * Keeps a running tally of inventory items, keyed by ToaItem, plus the ticks of the last hit and
 * the last item open, and answers combat decisions from health, nearby NPCs and map regions. The
 * tally is rebuilt each time widget group 778 loads and cleared on login outside an instance;
 * takeItem lowers it as it clicks one matching slot. Both tick fields start at zero, so isIdle and
 * the cooldown checks depend on callers invoking recordHitTick and recordOpenTick. Two action
 * strings are decrypted once in the static block before any instance exists.
 */
package rennovel.tasks;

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
public class ItemCountTracker
{
	private static final int inventoryChildId;
	private static final int inventoryGroupId;

	@Subscribe
	public void onGameStateChanged(GameStateChanged e)
	{
		// Counts are cleared only outside an instanced region, so a login-state change inside an
		// instance keeps the tally.
		if (e.getGameState() == GameState.LOGGED_IN && !Static.getClient().isInInstancedRegion()) {
			itemCounts.clear();
		}
	}

	@Subscribe
	public void onWidgetLoaded(WidgetLoaded event)
	{
		if (event.getGroupId() != inventoryGroupId) {
			return;
		}

		Widget root = getInventoryWidget();
		if (root == null || root.getChildren() == null) {
			return;
		}

		// The map is cleared first so it reflects only this widget. Empty slots have item id -1
		// and are skipped. Slots that resolve to the same ToaItem add up, e.g. two slots of
		// quantity 1 give 2.
		itemCounts.clear();
		Widget[] children = root.getChildren();
		int length = children.length;
		int index = 0;
		while (index < length) {
			Widget child = children[index];
			if (child.getItemId() == -1) {
				++index;
				continue;
			}
			ToaItem item = ToaItem.fromItemId(child.getItemId());
			int count = itemCounts.getOrDefault(item, 0).intValue();
			itemCounts.put(item, count + child.getItemQuantity());
			++index;
		}
	}

	public boolean isIdle()
	{
		// Both timers must be at least 4 ticks old: after a hit at tick 100, this stays false
		// until tick 104.
		return Static.getClient().getTickCount() - lastHitTick >= 4 && Static.getClient().getTickCount() - lastOpenTick >= 4;
	}

	public boolean shouldFight()
	{
		List<NPC> nearbyNpcs = NPCs.getAll(x -> x.getInteracting() == Players.getLocal());
		// An NPC whose name contains strings[1] anywhere nearby overrides the other cases with a
		// threshold of 50. Otherwise the threshold is 70 in the safe regions, 40 when an NPC is
		// interacting with the player and 30 when none is. Every comparison is a strict less-than.
		if (NPCs.getNearest(x -> x.getName().contains(strings[1])) != null) {
			return Combat.getCurrentHealth() < 50;
		}

		if (isInSafeArea()) {
			return Combat.getCurrentHealth() < 70;
		}

		int threshold = nearbyNpcs.isEmpty() ? 30 : 40;
		return Combat.getCurrentHealth() < threshold;
	}

	public boolean isHealthLow()
	{
		// The check is inclusive, so exactly 35 counts as low.
		return Combat.getCurrentHealth() <= 35;
	}

	public boolean isInSafeArea()
	{
		// The check succeeds if either region is among the loaded map regions, not only the one
		// under the player.
		return isInMapRegion(15696) || isInMapRegion(15184);
	}

	public boolean isInventoryVisible()
	{
		return Widgets.isVisible(getInventoryWidget());
	}

	public Widget getInventoryWidget()
	{
		return Widgets.get(inventoryGroupId, inventoryChildId);
	}

	/**
	 * Unlike onWidgetLoaded, this adds to the existing counts without clearing them, so running it
	 * twice on the same widget doubles every count.
	 */
	public void countInventory(Widget inventory)
	{
		if (inventory == null || inventory.getChildren() == null) {
			return;
		}

		Widget[] children = inventory.getChildren();
		int length = children.length;
		int index = 0;
		while (index < length) {
			Widget child = children[index];
			int itemId = child.getItemId();
			if (itemId == -1) {
				++index;
				continue;
			}

			ToaItem item = ToaItem.fromItemId(itemId);
			int count = itemCounts.getOrDefault(item, 0).intValue();
			itemCounts.put(item, count + child.getItemQuantity());
			++index;
		}
	}

	public void recordHitTick()
	{
		lastHitTick = Static.getClient().getTickCount();
	}

	public boolean isHitCooldownOver()
	{
		// Becomes true from the tick after recordHitTick; on the same tick the difference is 0.
		return Static.getClient().getTickCount() - lastHitTick > 0;
	}

	public void recordOpenTick()
	{
		lastOpenTick = Static.getClient().getTickCount();
	}

	public boolean isEatCooldownOver()
	{
		return Static.getClient().getTickCount() - lastOpenTick >= 4;
	}

	public boolean isInMapRegion(int regionId)
	{
		int[] regions = Static.getClient().getMapRegions();
		int length = regions.length;
		int index = 0;
		while (index < length) {
			int region = regions[index];
			if (region == regionId) {
				return true;
			}
			++index;
		}

		return false;
	}

	public Map<ToaItem, Integer> getItemCounts()
	{
		// Returns the live map, so changes made by callers show up here and in takeItem.
		return this.itemCounts;
	}

	public void takeItem(ToaItem item)
	{
		Widget inventory = getInventoryWidget();
		if (inventory == null || inventory.getChildren() == null) {
			return;
		}

		Widget[] children = inventory.getChildren();
		int length = children.length;
		int index = 0;
		while (index < length) {
			Widget child = children[index];
			int itemId = child.getItemId();
			// Slots whose id is not one of the item's ids are skipped. The -1 check after it only
			// matters if that id set contains -1.
			if (!item.getItemIds().contains(itemId)) {
				++index;
				continue;
			}

			if (itemId == -1) {
				++index;
				continue;
			}

			// The count drops before the click. A missing entry goes from the default 0 to -1 and
			// is then removed, so no entry is ever left at zero or below.
			itemCounts.put(item, itemCounts.getOrDefault(item, 0).intValue() - 1);
			if (itemCounts.get(item).intValue() <= 0) {
				itemCounts.remove(item);
			}

			// Only the first matching slot is clicked, with the strings[0] action; the method then
			// returns.
			child.interact(strings[0]);
			return;
		}
	}

	// Decrypts a Base64 Blowfish string keyed by the MD5 of the given key
	private static String decrypt(String string, String key)
	{
		String result;
		try {
			SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
			String decrypted = new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
			result = decrypted;
		}
		catch (Exception exception) {
			// Any failure, such as bad Base64, wrong padding or a missing algorithm, is printed
			// and yields null, which the static block then stores in strings.
			exception.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * strings[0] is the interact action used by takeItem; strings[1] is the NPC name fragment
	 * checked by shouldFight.
	 */
	private static String[] strings;
	private int lastOpenTick;
	private int lastHitTick;
	private final Map<ToaItem, Integer> itemCounts = new HashMap<ToaItem, Integer>();

	static
	{
		// Runs once at class load. The final static widget ids get their only assignment here.
		strings = new String[2];
		strings[0] = decrypt("m6GzX7p5HtEoLqBdGCc/qA==", "yLPTg");
		strings[1] = decrypt("d6ltYgjCD+I=", "ecBEB");
		inventoryChildId = 5;
		inventoryGroupId = 778;
	}
}
