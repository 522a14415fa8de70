// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.game;

import java.util.Arrays;
import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;

/** Gear swaps: equips every inventory item with one of the ids. */
public final class Gear {
	private Gear() {
	}

	/** The ids of the selected setup of the box, none when nothing is selected. */
	public static int[] matching(ConfigStorageBox<EquipmentSetup> box) {
		EquipmentSetup setup = box == null ? null : box.selected(EquipmentSetup.class);
		return setup == null ? new int[0] : setup.getIds();
	}

	/** Whether every one of the ids is worn. */
	public static boolean isEquipped(int... ids) {
		Client client = Client.current();
		return Arrays.stream(ids).allMatch(id -> Arrays.stream(client.equipment.getItems()).anyMatch(i -> i.getId() == id));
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
