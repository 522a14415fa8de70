// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.entities;

import java.util.List;
import java.util.function.Predicate;
import net.runelite.api.Client;
import net.runelite.api.Player;

public final class Players {
	private Players() {
	}

	public static Player getLocal() {
		return Client.current().getLocalPlayer();
	}

	public static List<Player> getAll(Predicate<Player> filter) {
		return Entities.all(Client.current().getPlayers(), filter);
	}
}
