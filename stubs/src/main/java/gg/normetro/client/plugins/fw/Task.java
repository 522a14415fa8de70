// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package gg.normetro.client.plugins.fw;

/** One step of a plugin's script, run by the TaskManager on each game tick. */
public abstract class Task {
	private int sleepTicks;

	/** Acts if the task applies now; says whether it acted. */
	public abstract boolean run();

	/** This task sits out the next ticks game ticks. */
	public void sleep(int ticks) {
		sleepTicks = Math.max(sleepTicks, ticks);
	}

	/** Clears what the task keeps between ticks; called when the script starts. */
	public void reset() {
	}

	/** Counts one tick of sleep down; true while the task still sleeps. */
	boolean sleeping() {
		if (sleepTicks > 0) {
			sleepTicks--;
			return true;
		}
		return false;
	}

	void wake() {
		sleepTicks = 0;
	}
}
