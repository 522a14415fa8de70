// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.items;

import java.util.List;
import java.util.function.Predicate;
import net.runelite.api.Client;
import net.runelite.api.EquipmentInventorySlot;
import net.runelite.api.Item;
import net.runelite.api.ItemContainer;

public final class Equipment {
	private Equipment() {
	}

	private static ItemContainer items() {
		return Client.current().equipment;
	}

	public static List<Item> getAll(Predicate<Item> filter) {
		return Items.all(items(), filter);
	}

	public static Item getFirst(Predicate<Item> filter) {
		return Items.first(items(), filter);
	}

	public static boolean contains(Predicate<Item> filter) {
		return getFirst(filter) != null;
	}

	public static boolean contains(int... ids) {
		return contains(Items.ids(ids));
	}

	public static Item fromSlot(EquipmentInventorySlot slot) {
		return items().getItem(slot.getSlotIdx());
	}
}
