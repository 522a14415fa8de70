// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.entities;

import java.util.List;
import java.util.function.Predicate;
import net.runelite.api.Client;
import net.runelite.api.TileItem;

public final class TileItems {
	private TileItems() {
	}

	public static List<TileItem> getAll() {
		return getAll(t -> true);
	}

	public static List<TileItem> getAll(Predicate<TileItem> filter) {
		return Entities.all(Client.current().tileItems, filter);
	}

	public static TileItem getNearest(int... ids) {
		return Entities.nearest(Client.current().tileItems, null, t -> Entities.anyId(t.getId(), ids));
	}
}
