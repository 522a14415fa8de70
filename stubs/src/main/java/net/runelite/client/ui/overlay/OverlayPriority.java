// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.ui.overlay;

public enum OverlayPriority {
	LOW, MED, HIGH
}
