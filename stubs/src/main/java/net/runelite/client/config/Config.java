// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.config;

/** Marker of a plugin's config interface. */
public interface Config {
}
