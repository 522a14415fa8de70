// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.events;

import net.runelite.api.NPC;

public class NpcSpawned {
	private final NPC npc;

	public NpcSpawned(NPC npc) {
		this.npc = npc;
	}

	public NPC getNpc() {
		return npc;
	}
}
