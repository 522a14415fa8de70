// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.game;

import net.runelite.api.Client;

/** Item prices that the host knows (0 when unknown). */
public final class Prices {
	private Prices() {
	}

	public static int getItemPrice(int itemId) {
		return Client.current().prices.getOrDefault(itemId, 0);
	}
}
