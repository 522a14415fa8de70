// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.game;

import net.runelite.api.Client;

public final class Vars {
	private Vars() {
	}

	public static int getBit(int id) {
		return Client.current().getVarbitValue(id);
	}

	public static int getVarp(int id) {
		return Client.current().getVarpValue(id);
	}
}
