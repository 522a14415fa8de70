// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package gg.normetro.client;

import gg.normetro.client.plugins.SquirePlugin;

public final class Squire {
	private static SquirePlugin running;

	private Squire() {
	}

	public static void setRunning(SquirePlugin plugin) {
		running = plugin;
	}

	/** Stops the running script, if any. */
	public static void stop() {
		SquirePlugin plugin = running;
		if (plugin != null) {
			plugin.forceStop();
		}
	}
}
