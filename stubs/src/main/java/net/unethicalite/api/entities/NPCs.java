// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.entities;

import java.util.List;
import java.util.function.Predicate;
import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;

public final class NPCs {
	private NPCs() {
	}

	private static List<NPC> npcs() {
		return Client.current().getNpcs();
	}

	public static List<NPC> getAll(Predicate<NPC> filter) {
		return Entities.all(npcs(), filter);
	}

	public static List<NPC> getAll(int... ids) {
		return getAll(n -> Entities.anyId(n.getId(), ids));
	}

	public static List<NPC> getAll(String... names) {
		return getAll(n -> Entities.anyName(n.getName(), names));
	}

	public static NPC getNearest(Predicate<NPC> filter) {
		return Entities.nearest(npcs(), null, filter);
	}

	public static NPC getNearest(int... ids) {
		return getNearest(n -> Entities.anyId(n.getId(), ids));
	}

	public static NPC getNearest(String... names) {
		return getNearest(n -> Entities.anyName(n.getName(), names));
	}

	public static NPC getNearest(WorldPoint from, Predicate<NPC> filter) {
		return Entities.nearest(npcs(), from, filter);
	}

	public static NPC getNearest(WorldPoint from, int... ids) {
		return getNearest(from, n -> Entities.anyId(n.getId(), ids));
	}

	public static NPC getNearest(WorldPoint from, String... names) {
		return getNearest(from, n -> Entities.anyName(n.getName(), names));
	}
}
