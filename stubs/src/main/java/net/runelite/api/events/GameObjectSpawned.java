// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.events;

import net.runelite.api.GameObject;

public class GameObjectSpawned {
	private final GameObject gameObject;

	public GameObjectSpawned(GameObject gameObject) {
		this.gameObject = gameObject;
	}

	public GameObject getGameObject() {
		return gameObject;
	}
}
