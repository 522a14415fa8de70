// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.widgets;

import net.runelite.api.Client;

/** The chat dialog: open with options, or open with a continue button. */
public final class Dialog {
	private Dialog() {
	}

	public static boolean isOpen() {
		return Client.current().dialogOpen;
	}

	public static boolean canContinue() {
		Client client = Client.current();
		return client.dialogOpen && client.dialogContinue;
	}

	public static boolean isViewingOptions() {
		Client client = Client.current();
		return client.dialogOpen && !client.dialogOptions.isEmpty();
	}

	public static void continueSpace() {
		Client client = Client.current();
		client.act("dialog continue");
		close(client);
	}

	public static boolean chooseOption(String... options) {
		Client client = Client.current();
		for (String option : options) {
			if (option != null && client.dialogOptions.contains(option)) {
				client.act("dialog option " + option);
				close(client);
				return true;
			}
		}
		return false;
	}

	/** Options are numbered from 1. */
	public static boolean chooseOption(int index) {
		Client client = Client.current();
		if (index < 1 || index > client.dialogOptions.size()) {
			return false;
		}
		client.act("dialog option " + client.dialogOptions.get(index - 1));
		close(client);
		return true;
	}

	private static void close(Client client) {
		client.dialogOpen = false;
		client.dialogContinue = false;
		client.dialogOptions.clear();
	}
}
