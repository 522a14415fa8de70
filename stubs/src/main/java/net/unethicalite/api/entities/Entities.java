// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.entities;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import net.runelite.api.Client;
import net.runelite.api.Locatable;
import net.runelite.api.coords.WorldPoint;

/** Shared query code of the entity lookups: nearest is measured from the local player. */
final class Entities {
	private Entities() {
	}

	static <T extends Locatable> List<T> all(List<T> source, Predicate<? super T> filter) {
		return source.stream().filter(filter).collect(Collectors.toList());
	}

	static <T extends Locatable> T nearest(List<T> source, WorldPoint from, Predicate<? super T> filter) {
		WorldPoint origin = from != null ? from : Client.current().getLocalPlayer().getWorldLocation();
		return source.stream().filter(filter)
				.min(Comparator.comparingInt(t -> t.getWorldLocation().distanceTo(origin)))
				.orElse(null);
	}

	static boolean anyId(int id, int... ids) {
		return Arrays.stream(ids).anyMatch(i -> i == id);
	}

	static boolean anyName(String name, String... names) {
		return name != null && Arrays.asList(names).contains(name);
	}
}
