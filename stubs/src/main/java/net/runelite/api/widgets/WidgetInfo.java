// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.widgets;

/**
 * An enum in RuneLite, a class here.
 */
public final class WidgetInfo {
	private final int groupId;
	private final int childId;

	public WidgetInfo(int groupId, int childId) {
		this.groupId = groupId;
		this.childId = childId;
	}

	public int getGroupId() {
		return groupId;
	}

	public int getChildId() {
		return childId;
	}
}
