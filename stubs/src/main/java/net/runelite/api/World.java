// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import net.runelite.api.coords.WorldPoint;

public class World {
	private final int id;
	private final int location;

	public World(int id, int location) {
		this.id = id;
		this.location = location;
	}

	public int getId() {
		return id;
	}

	/** The world's region (0 United States, 1 United Kingdom, 3 Australia, 7 Germany). */
	public int getLocation() {
		return location;
	}
}
