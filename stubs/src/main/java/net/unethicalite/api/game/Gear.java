// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.game;

import java.util.Arrays;
import net.runelite.api.Client;
import net.runelite.api.Item;

/** Gear swaps: equips every inventory item with one of the ids. */
public final class Gear {
	private Gear() {
	}

	public static boolean swapTo(int... ids) {
		Client client = Client.current();
		boolean swapped = false;
		for (Item item : client.inventory.getItems()) {
			if (Arrays.stream(ids).anyMatch(id -> id == item.getId())) {
				item.interact("Wear");
				swapped = true;
			}
		}
		return swapped;
	}
}
