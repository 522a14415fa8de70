// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.widgets;

import net.runelite.api.Client;
import net.runelite.api.widgets.Widget;
import net.runelite.api.widgets.WidgetInfo;

public final class Widgets {
	private Widgets() {
	}

	public static Widget get(int group, int child) {
		return Client.current().getWidget(group, child);
	}

	public static Widget get(WidgetInfo info) {
		return get(info.getGroupId(), info.getChildId());
	}

	public static boolean isVisible(Widget widget) {
		return widget != null && widget.isVisible();
	}
}
