// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import net.runelite.api.coords.WorldPoint;

public class GroundObject extends TileObject {
	public GroundObject(int id, String name, WorldPoint location, String... actions) {
		super(id, name, location, actions);
	}
}
