// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.ui.overlay;

public enum OverlayPosition {
	DYNAMIC, TOP_LEFT, TOP_RIGHT
}
