// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.magic;

import java.util.Arrays;
import net.runelite.api.Client;
import net.runelite.api.Item;

public final class RunePouch {
	/** The rune pouch item ids (normal and divine). */
	private static final int[] POUCHES = {12791, 27281};

	private RunePouch() {
	}

	public static boolean hasPouch() {
		return Arrays.stream(Client.current().inventory.getItems()).mapToInt(Item::getId).anyMatch(id -> Arrays.stream(POUCHES).anyMatch(p -> p == id));
	}

	/** The pouch's slots; their quantities are the varbits 1624, 1625, 1626, 14286. */
	public enum RuneSlot {
		FIRST(1624), SECOND(1625), THIRD(1626), FOURTH(14286);

		private final int quantityVarbit;

		RuneSlot(int quantityVarbit) {
			this.quantityVarbit = quantityVarbit;
		}

		public int getQuantity() {
			return Client.current().getVarbitValue(quantityVarbit);
		}
	}
}
