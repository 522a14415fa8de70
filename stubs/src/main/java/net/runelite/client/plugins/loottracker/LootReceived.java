// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.plugins.loottracker;

import java.util.Collection;
import net.runelite.client.game.ItemStack;

public class LootReceived {
	private final String name;
	private final Collection<ItemStack> items;

	public LootReceived(String name, Collection<ItemStack> items) {
		this.name = name;
		this.items = items;
	}

	public String getName() {
		return name;
	}

	public Collection<ItemStack> getItems() {
		return items;
	}
}
