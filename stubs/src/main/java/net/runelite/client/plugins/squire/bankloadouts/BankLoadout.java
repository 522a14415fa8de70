// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.plugins.squire.bankloadouts;

import java.util.Arrays;
import java.util.Map;
import java.util.function.ToIntFunction;
import net.runelite.api.Client;
import net.runelite.api.Item;

/** A saved bank loadout: item ids with the quantities to carry in the inventory. */
public class BankLoadout {
	private final Map<Integer, Integer> items;

	public BankLoadout(Map<Integer, Integer> items) {
		this.items = items;
	}

	public Map<Integer, Integer> getItems() {
		return items;
	}

	/** True while the inventory holds fewer of any loadout item than the loadout asks for. */
	public boolean needsToBank() {
		Client client = Client.current();
		ToIntFunction<Integer> held = id -> Arrays.stream(client.inventory.getItems()).filter(i -> i.getId() == id).mapToInt(Item::getQuantity).sum();
		return items.entrySet().stream().anyMatch(e -> held.applyAsInt(e.getKey()) < e.getValue());
	}
}
