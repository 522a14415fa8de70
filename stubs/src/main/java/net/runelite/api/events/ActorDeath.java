// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.events;

import net.runelite.api.Actor;

public class ActorDeath {
	private final Actor actor;

	public ActorDeath(Actor actor) {
		this.actor = actor;
	}

	public Actor getActor() {
		return actor;
	}
}
