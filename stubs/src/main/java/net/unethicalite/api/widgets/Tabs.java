// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.widgets;

import net.runelite.api.Client;

public final class Tabs {
	private Tabs() {
	}

	public static boolean isOpen(Tab tab) {
		return Client.current().openTab == tab;
	}

	public static void open(Tab tab) {
		Client client = Client.current();
		client.openTab = tab;
		client.act("open tab " + tab);
	}
}
