// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.entities;

import java.util.List;
import java.util.function.Predicate;
import net.runelite.api.Client;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;

public final class TileObjects {
	private TileObjects() {
	}

	private static List<TileObject> objects() {
		return Client.current().objects;
	}

	public static List<TileObject> getAll(Predicate<TileObject> filter) {
		return Entities.all(objects(), filter);
	}

	public static List<TileObject> getAll(int... ids) {
		return getAll(o -> Entities.anyId(o.getId(), ids));
	}

	public static List<TileObject> getAll(String... names) {
		return getAll(o -> Entities.anyName(o.getName(), names));
	}

	public static TileObject getNearest(Predicate<TileObject> filter) {
		return Entities.nearest(objects(), null, filter);
	}

	public static TileObject getNearest(int... ids) {
		return getNearest(o -> Entities.anyId(o.getId(), ids));
	}

	public static TileObject getNearest(String... names) {
		return getNearest(o -> Entities.anyName(o.getName(), names));
	}

	public static TileObject getNearest(WorldPoint from, Predicate<TileObject> filter) {
		return Entities.nearest(objects(), from, filter);
	}

	public static TileObject getNearest(WorldPoint from, int... ids) {
		return getNearest(from, o -> Entities.anyId(o.getId(), ids));
	}

	/** The first object on that tile that has one of the actions. */
	public static TileObject getFirstAt(WorldPoint point, String... actions) {
		return objects().stream().filter(o -> o.getWorldLocation().equals(point) && o.hasAction(actions)).findFirst().orElse(null);
	}
}
