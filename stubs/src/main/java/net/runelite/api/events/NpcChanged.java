// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.events;

import net.runelite.api.NPC;
import net.runelite.api.NPCComposition;

public class NpcChanged {
	private final NPC npc;
	private final NPCComposition old;

	public NpcChanged(NPC npc, int oldId) {
		this.npc = npc;
		this.old = new NPCComposition(oldId);
	}

	public NPC getNpc() {
		return npc;
	}

	/** What the NPC was before it changed. */
	public NPCComposition getOld() {
		return old;
	}
}
