// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.client;

import net.runelite.api.Client;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.game.ItemManager;

public final class Static {
	private static final ItemManager ITEM_MANAGER = new ItemManager();

	private Static() {
	}

	public static Client getClient() {
		return Client.current();
	}

	public static ItemManager getItemManager() {
		return ITEM_MANAGER;
	}

	public static ConfigManager getConfigManager() {
		return ConfigManager.current();
	}
}
