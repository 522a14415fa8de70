// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.entities;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import net.runelite.api.Client;
import net.runelite.api.Projectile;

public final class Projectiles {
	private Projectiles() {
	}

	public static List<Projectile> getAll(Predicate<Projectile> filter) {
		return Client.current().getProjectiles().stream().filter(filter).collect(Collectors.toList());
	}

	public static List<Projectile> getAll(int... ids) {
		return getAll(p -> Arrays.stream(ids).anyMatch(id -> id == p.getId()));
	}
}
