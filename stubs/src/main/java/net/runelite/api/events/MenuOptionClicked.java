// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.events;

import net.runelite.api.MenuEntry;

public class MenuOptionClicked {
	private final MenuEntry menuEntry;
	private boolean consumed;

	public MenuOptionClicked(MenuEntry menuEntry) {
		this.menuEntry = menuEntry;
	}

	public MenuEntry getMenuEntry() {
		return menuEntry;
	}

	public String getMenuOption() {
		return menuEntry.getOption();
	}

	public String getMenuTarget() {
		return menuEntry.getTarget();
	}

	public boolean isConsumed() {
		return consumed;
	}

	public void setConsumed(boolean consumed) {
		this.consumed = consumed;
	}
}
