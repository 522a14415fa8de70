// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.packets;

import net.runelite.api.widgets.Widget;

public final class WidgetPackets {
	private WidgetPackets() {
	}

	public static void widgetFirstOption(Widget widget) {
		// Calls the widget's first action directly instead of sending a packet as the host client
		// does.
		widget.interact(0);
	}
}
