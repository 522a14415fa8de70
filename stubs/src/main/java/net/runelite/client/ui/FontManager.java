// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.ui;

import java.awt.Font;

public final class FontManager {
	/**
	 * A plain sans-serif, unlike RuneLite's.
	 */
	private static final Font SMALL = new Font(Font.SANS_SERIF, Font.PLAIN, 11);

	private FontManager() {
	}

	public static Font getRunescapeSmallFont() {
		return SMALL;
	}
}
