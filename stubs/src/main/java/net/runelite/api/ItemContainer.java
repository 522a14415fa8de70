// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import java.util.Arrays;

public class ItemContainer {
	private final InventoryID id;
	private final Item[] slots;

	public ItemContainer(InventoryID id, int size) {
		this.id = id;
		this.slots = new Item[size];
	}

	public InventoryID getId() {
		return id;
	}

	/** The items in slot order, empty slots left out. */
	public Item[] getItems() {
		return Arrays.stream(slots).filter(i -> i != null).toArray(Item[]::new);
	}

	public Item getItem(int slot) {
		return slot >= 0 && slot < slots.length ? slots[slot] : null;
	}

	public int size() {
		return slots.length;
	}

	public int freeSlots() {
		return (int) Arrays.stream(slots).filter(i -> i == null).count();
	}

	public void set(int slot, Item item) {
		if (slots[slot] != null) {
			slots[slot].container = null;
		}
		slots[slot] = item;
		if (item != null) {
			item.container = this;
			item.slot = slot;
		}
	}

	public Item add(Item item) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				set(i, item);
				return item;
			}
		}
		return null;
	}

	public boolean add(int id, int quantity) {
		return add(new Item(id, "item " + id, quantity)) != null;
	}

	public void remove(Item item) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == item) {
				set(i, null);
			}
		}
	}

	public void clear() {
		Arrays.fill(slots, null);
	}

	/** Moves an item of this container into the given equipment slot, swapping what was there back. */
	void equip(Item item, ItemContainer equipment) {
		int to = item.equipSlot >= 0 ? item.equipSlot : EquipmentInventorySlot.WEAPON.getSlotIdx();
		int from = item.slot;
		Item old = equipment.getItem(to);
		equipment.set(to, item);
		set(from, old);
	}
}
