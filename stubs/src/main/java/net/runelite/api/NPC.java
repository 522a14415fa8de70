// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import net.runelite.api.coords.WorldPoint;

public class NPC extends Actor {
	private static int nextIndex;
	private int id;
	private final int index;

	public NPC(int id, String name, WorldPoint location) {
		super(name, location);
		this.id = id;
		// Never reused here, unlike the client's recycled NPC slots.
		this.index = nextIndex++;
	}

	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public String toString() {
		return "NPC[" + id + " " + name + " " + location + "]";
	}
}
