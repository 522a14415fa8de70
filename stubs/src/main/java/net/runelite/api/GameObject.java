// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import net.runelite.api.coords.WorldPoint;

public class GameObject extends TileObject {
	/**
	 * Nothing sets this, so every object faces 0 in this stub, unlike RuneLite, which gives the
	 * object's own facing.
	 */
	private int orientation;

	public GameObject(int id, String name, WorldPoint location, String... actions) {
		super(id, name, location, actions);
	}

	/** The facing, in 1/2048ths of a turn (0 south, 512 west, 1024 north, 1536 east). */
	public int getOrientation() {
		return orientation;
	}
}
