// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.plugins;

import com.google.inject.Binder;
import com.google.inject.Module;

/** A plugin is a Guice module of its own injector; the host calls startUp and shutDown. */
public abstract class Plugin implements Module {
	@Override
	public void configure(Binder binder) {
	}

	protected void startUp() throws Exception {
	}

	protected void shutDown() throws Exception {
	}
}
