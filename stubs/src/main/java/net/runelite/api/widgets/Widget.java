// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.widgets;

import java.util.Arrays;
import net.runelite.api.Client;

public class Widget {
	private final int id;
	private final String name;
	private String[] actions;
	/**
	 * Empty until set, so getChildren gives no null here, unlike RuneLite, where it can.
	 */
	private Widget[] children = new Widget[0];
	private boolean hidden;
	private int itemId = -1;
	private int itemQuantity;

	public Widget(int id, String name, String... actions) {
		this.id = id;
		this.name = name;
		this.actions = actions;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String[] getActions() {
		return actions;
	}

	public Widget[] getChildren() {
		return children;
	}

	public void setChildren(Widget... children) {
		this.children = children;
	}

	public boolean isVisible() {
		return !hidden;
	}

	public int getItemId() {
		return itemId;
	}

	public int getItemQuantity() {
		return itemQuantity;
	}

	public Widget setItem(int itemId, int quantity) {
		this.itemId = itemId;
		this.itemQuantity = quantity;
		return this;
	}

	public boolean hasAction(String... names) {
		return actions != null && Arrays.stream(actions).anyMatch(a -> a != null && Arrays.asList(names).contains(a));
	}

	public void interact(String action) {
		Client.current().act("widget " + action + " -> " + name + " (" + (id >>> 16) + ":" + (id & 0xFFFF) + ")");
	}

	public void interact(int index) {
		interact(actions != null && index >= 0 && index < actions.length ? actions[index] : "option " + index);
	}
}
