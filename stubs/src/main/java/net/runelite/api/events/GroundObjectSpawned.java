// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.events;

import net.runelite.api.GroundObject;

public class GroundObjectSpawned {
	private final GroundObject groundObject;

	public GroundObjectSpawned(GroundObject groundObject) {
		this.groundObject = groundObject;
	}

	public GroundObject getGroundObject() {
		return groundObject;
	}
}
