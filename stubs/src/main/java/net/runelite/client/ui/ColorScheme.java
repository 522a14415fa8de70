// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.ui;

import java.awt.Color;

public final class ColorScheme {
	public static final Color BRAND_ORANGE = new Color(220, 138, 0);
	public static final Color BRAND_YELLOW = new Color(255, 200, 0);

	private ColorScheme() {
	}
}
