// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.game;

import java.util.function.Predicate;
import net.runelite.api.Client;
import net.runelite.api.World;

public final class Worlds {
	private Worlds() {
	}

	public static World getCurrentWorld() {
		Client client = Client.current();
		return client.worlds.stream().filter(w -> w.getId() == client.world).findFirst().orElse(new World(client.world, 0));
	}

	public static World getRandom(Predicate<World> filter) {
		// Gives the first matching world, not a random one as the host client does, and null when
		// none match.
		return Client.current().worlds.stream().filter(filter).findFirst().orElse(null);
	}

	public static boolean isHopperOpen() {
		return Client.current().hopperOpen;
	}

	public static void openHopper() {
		Client client = Client.current();
		client.hopperOpen = true;
		client.act("open world hopper");
	}

	public static void hopTo(World world) {
		Client client = Client.current();
		client.world = world.getId();
		client.act("hop to world " + world.getId());
	}
}
