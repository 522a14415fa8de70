// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

public enum MenuAction {
	WIDGET_TARGET_ON_NPC(8),
	NPC_FIRST_OPTION(9),
	NPC_SECOND_OPTION(10);

	private final int id;

	MenuAction(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
