// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.items;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import net.runelite.api.Item;
import net.runelite.api.ItemContainer;

/** Shared query code of the item containers. */
final class Items {
	private Items() {
	}

	static List<Item> all(ItemContainer container, Predicate<? super Item> filter) {
		return Arrays.stream(container.getItems()).filter(filter).collect(Collectors.toList());
	}

	static Item first(ItemContainer container, Predicate<? super Item> filter) {
		return Arrays.stream(container.getItems()).filter(filter).findFirst().orElse(null);
	}

	static Predicate<Item> ids(int... ids) {
		return i -> Arrays.stream(ids).anyMatch(id -> id == i.getId());
	}

	static Predicate<Item> names(String... names) {
		return i -> i.getName() != null && Arrays.asList(names).contains(i.getName());
	}
}
