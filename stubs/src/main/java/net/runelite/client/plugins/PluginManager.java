// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.plugins;

import javax.inject.Inject;
import javax.inject.Singleton;
import net.runelite.client.eventbus.EventBus;

/** Starts and stops plugins: a started plugin is on the event bus until it is stopped. */
@Singleton
public class PluginManager {
	private final EventBus eventBus;

	@Inject
	public PluginManager(EventBus eventBus) {
		this.eventBus = eventBus;
	}

	public void startPlugin(Plugin plugin) throws Exception {
		// Registered before startUp; RuneLite registers after it.
		eventBus.register(plugin);
		plugin.startUp();
	}

	public void stopPlugin(Plugin plugin) throws Exception {
		plugin.shutDown();
		eventBus.unregister(plugin);
	}
}
