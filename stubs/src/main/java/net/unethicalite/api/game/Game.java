// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.game;

import net.runelite.api.Client;
import net.runelite.api.GameState;

public final class Game {
	private Game() {
	}

	public static GameState getState() {
		return Client.current().getGameState();
	}

	public static int getTickCount() {
		return Client.current().getTickCount();
	}
}
