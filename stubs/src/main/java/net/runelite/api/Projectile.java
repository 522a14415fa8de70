// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

public class Projectile {
	private final int id;
	private final Actor target;
	private final int startCycle;
	private final int endCycle;

	public Projectile(int id, Actor target, int startCycle, int endCycle) {
		this.id = id;
		this.target = target;
		this.startCycle = startCycle;
		this.endCycle = endCycle;
	}

	public int getId() {
		return id;
	}

	public Actor getInteracting() {
		return target;
	}

	public Actor getTarget() {
		return target;
	}

	public int getStartCycle() {
		return startCycle;
	}

	public int getEndCycle() {
		return endCycle;
	}

	public int getRemainingCycles() {
		return Math.max(0, endCycle - Client.current().getGameCycle());
	}
}
