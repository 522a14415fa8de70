// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.items;

import java.util.List;
import java.util.function.Predicate;
import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.api.ItemContainer;

public final class Inventory {
	private Inventory() {
	}

	private static ItemContainer items() {
		return Client.current().inventory;
	}

	public static List<Item> getAll(Predicate<Item> filter) {
		return Items.all(items(), filter);
	}

	public static List<Item> getAll(int... ids) {
		return getAll(Items.ids(ids));
	}

	public static List<Item> getAll(String... names) {
		return getAll(Items.names(names));
	}

	public static Item getFirst(Predicate<Item> filter) {
		return Items.first(items(), filter);
	}

	public static Item getFirst(int... ids) {
		return getFirst(Items.ids(ids));
	}

	public static Item getFirst(String... names) {
		return getFirst(Items.names(names));
	}

	public static boolean contains(Predicate<Item> filter) {
		return getFirst(filter) != null;
	}

	public static boolean contains(int... ids) {
		return contains(Items.ids(ids));
	}

	public static boolean contains(String... names) {
		return contains(Items.names(names));
	}

	public static int getCount(int... ids) {
		return getAll(ids).stream().mapToInt(Item::getQuantity).sum();
	}

	public static int getFreeSlots() {
		return items().freeSlots();
	}

	public static boolean isFull() {
		return getFreeSlots() == 0;
	}

	public static boolean isEmpty() {
		return getFreeSlots() == items().size();
	}
}
