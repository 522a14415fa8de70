// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import java.util.Arrays;

public class Item {
	private final int id;
	private final String name;
	private int quantity;
	private String[] actions;
	private boolean tradable = true;
	ItemContainer container;
	int slot = -1;
	int equipSlot = -1;

	public Item(int id, String name, int quantity, String... actions) {
		this.id = id;
		this.name = name;
		this.quantity = quantity;
		this.actions = actions;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getQuantity() {
		return quantity;
	}

	/** The equipment slot that wearing this item fills. */
	public Item equipsTo(EquipmentInventorySlot slot) {
		this.equipSlot = slot.getSlotIdx();
		return this;
	}

	public boolean isTradable() {
		return tradable;
	}

	public void setTradable(boolean tradable) {
		this.tradable = tradable;
	}

	public String[] getActions() {
		return actions;
	}

	public boolean hasAction(String... names) {
		return Arrays.stream(actions).anyMatch(a -> a != null && Arrays.asList(names).contains(a));
	}

	/**
	 * Wear/Wield/Equip moves the item to the equipment (and what it replaces back), Drop takes it out of
	 * the inventory; other actions are recorded only.
	 */
	public void interact(String action) {
		Client client = Client.current();
		client.act("item " + action + " -> " + name + " (" + id + ")");
		if (container == client.inventory && ("Wear".equals(action) || "Wield".equals(action) || "Equip".equals(action))) {
			client.inventory.equip(this, client.equipment);
		} else if (container != null && "Drop".equals(action)) {
			container.remove(this);
		}
	}

	public void interact(String... actions) {
		String found = Arrays.stream(actions).filter(this::hasAction).findFirst().orElse(actions.length > 0 ? actions[0] : null);
		interact(found);
	}

	public void interact(int index) {
		interact(index >= 0 && index < actions.length ? actions[index] : "option " + index);
	}

	public void useOn(Item other) {
		Client.current().act("use " + name + " (" + id + ") on " + other.getName() + " (" + other.getId() + ")");
	}

	public void useOn(Actor actor) {
		Client.current().act("use " + name + " (" + id + ") on " + actor.getName() + " (" + actor.getId() + ")");
	}

	public void useOn(TileObject object) {
		Client.current().act("use " + name + " (" + id + ") on object " + object.getName() + " (" + object.getId() + ")");
	}

	public boolean hasAction(java.util.function.Predicate<String> filter) {
		return Arrays.stream(actions).anyMatch(a -> a != null && filter.test(a));
	}

	@Override
	public String toString() {
		return "Item[" + id + " " + name + " x" + quantity + "]";
	}
}
