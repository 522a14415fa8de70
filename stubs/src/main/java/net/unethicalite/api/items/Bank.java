// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.items;

import net.runelite.api.Client;

public final class Bank {
	private Bank() {
	}

	public static boolean isOpen() {
		return Client.current().bankOpen;
	}

	public static boolean isPinWindowOpen() {
		// Always false in this stub, unlike the host client, which checks whether the bank PIN
		// widget is showing.
		return false;
	}
}
