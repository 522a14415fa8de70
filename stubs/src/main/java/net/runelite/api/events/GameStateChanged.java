// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.events;

import net.runelite.api.GameState;

public class GameStateChanged {
	private final GameState gameState;

	public GameStateChanged(GameState gameState) {
		this.gameState = gameState;
	}

	public GameState getGameState() {
		return gameState;
	}
}
