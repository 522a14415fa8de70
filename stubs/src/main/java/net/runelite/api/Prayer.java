// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import net.runelite.api.widgets.WidgetInfo;

public enum Prayer {
	PROTECT_ITEM, RAPID_HEAL, EAGLE_EYE, ULTIMATE_STRENGTH, PROTECT_FROM_MAGIC, PROTECT_FROM_MISSILES,
	PROTECT_FROM_MELEE, CHIVALRY, PIETY, RIGOUR, AUGURY;

	/** The prayer book widget of this prayer (group 541). */
	public WidgetInfo getWidgetInfo() {
		// By ordinal here, not RuneLite's fixed per-prayer widgets.
		return new WidgetInfo(541, 9 + ordinal());
	}
}
