// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.game;

import java.util.HashMap;
import java.util.Map;

/** Item prices that the host knows (set by the host; 0 when unknown). */
public final class Prices {
	private static final Map<Integer, Integer> PRICES = new HashMap<>();

	private Prices() {
	}

	public static int getItemPrice(int itemId) {
		return PRICES.getOrDefault(itemId, 0);
	}

	public static void setItemPrice(int itemId, int price) {
		PRICES.put(itemId, price);
	}
}
