// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.widgets;

import net.runelite.api.Client;

public final class Tabs {
	private static Tab open = Tab.INVENTORY;

	private Tabs() {
	}

	public static boolean isOpen(Tab tab) {
		return open == tab;
	}

	public static void open(Tab tab) {
		open = tab;
		Client.current().act("open tab " + tab);
	}
}
