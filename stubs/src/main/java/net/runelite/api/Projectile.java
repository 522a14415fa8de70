// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;

/** A missile in flight: at whom it was thrown and the tile where it lands. */
public class Projectile {
	private final int id;
	private final Actor interacting;
	private final WorldPoint target;
	private final int endCycle;

	public Projectile(int id, Actor interacting, WorldPoint target, int endCycle) {
		this.id = id;
		this.interacting = interacting;
		this.target = target;
		this.endCycle = endCycle;
	}

	public int getId() {
		return id;
	}

	public Actor getInteracting() {
		return interacting;
	}

	public LocalPoint getTarget() {
		return LocalPoint.fromWorld(Client.current(), target);
	}

	public int getEndCycle() {
		return endCycle;
	}
}
