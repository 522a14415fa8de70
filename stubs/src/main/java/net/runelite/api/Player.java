// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import net.runelite.api.coords.WorldPoint;

public class Player extends Actor {
	public Player(String name, WorldPoint location) {
		super(name, location);
	}

	@Override
	public int getId() {
		return -1;
	}

	public void setMoving(boolean moving) {
		this.moving = moving;
	}
}
