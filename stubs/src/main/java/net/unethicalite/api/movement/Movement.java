// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.movement;

import net.runelite.api.Client;
import net.runelite.api.coords.WorldPoint;

/** Walking: a destination that the host moves the player towards each tick (two tiles running, one walking). */
public final class Movement {
	private Movement() {
	}

	public static void setDestination(WorldPoint point) {
		Client client = Client.current();
		client.destination = point;
		client.act("walk to " + point);
	}

	public static void walkTo(WorldPoint point) {
		// Only sets the destination, unlike the host client, which plans a path for the walk
		// first.
		setDestination(point);
	}

	public static WorldPoint getDestination() {
		return Client.current().destination;
	}

	public static boolean isRunEnabled() {
		return Client.current().runEnabled;
	}

	public static void toggleRun() {
		Client client = Client.current();
		client.runEnabled = !client.runEnabled;
		client.act("toggle run " + (client.runEnabled ? "on" : "off"));
	}

	public static int getRunEnergy() {
		return Client.current().runEnergy;
	}

	public static boolean isStaminaBoosted() {
		return Client.current().staminaBoosted;
	}
}
