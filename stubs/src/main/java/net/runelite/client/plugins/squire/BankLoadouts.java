// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.plugins.squire;

import java.util.Arrays;
import java.util.Map;
import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.client.plugins.squire.bankloadouts.BankLoadout;

public final class BankLoadouts {
	private BankLoadouts() {
	}

	/**
	 * With the bank open, withdraws what the inventory lacks of the loadout from the bank; tries
	 * up to retries times and says whether the loadout is then complete.
	 */
	public static boolean withdrawWithRetries(BankLoadout loadout, int retries) {
		Client client = Client.current();
		for (int attempt = 0; attempt < retries && client.bankOpen && loadout.needsToBank(); attempt++) {
			for (Map.Entry<Integer, Integer> e : loadout.getItems().entrySet()) {
				int held = Arrays.stream(client.inventory.getItems()).filter(i -> i.getId() == e.getKey()).mapToInt(Item::getQuantity).sum();
				Item banked = Arrays.stream(client.bank.getItems()).filter(i -> i.getId() == e.getKey()).findFirst().orElse(null);
				for (int n = held; banked != null && n < e.getValue() && client.inventory.freeSlots() > 0; n++) {
					client.inventory.add(new Item(banked.getId(), banked.getName(), 1, banked.getActions()));
					client.act("withdraw " + banked.getName() + " (" + banked.getId() + ")");
				}
			}
		}
		return !loadout.needsToBank();
	}
}
