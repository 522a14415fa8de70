// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.events;

import net.runelite.api.NPC;

public class NpcChanged {
	private final NPC npc;
	private final int old;

	public NpcChanged(NPC npc, int old) {
		this.npc = npc;
		this.old = old;
	}

	public NPC getNpc() {
		return npc;
	}

	/** The id that the NPC had before. */
	public int getOld() {
		return old;
	}
}
