// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

public class NPCComposition {
	private final int id;

	public NPCComposition(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
