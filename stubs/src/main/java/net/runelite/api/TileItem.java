// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import net.runelite.api.coords.WorldPoint;

public class TileItem implements Locatable {
	private final int id;
	private final String name;
	private final int quantity;
	private final WorldPoint location;
	private boolean tradable = true;

	public TileItem(int id, String name, int quantity, WorldPoint location) {
		this.id = id;
		this.name = name;
		this.quantity = quantity;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public boolean isTradable() {
		return tradable;
	}

	public void setTradable(boolean tradable) {
		this.tradable = tradable;
	}

	public int getId() {
		return id;
	}

	public int getQuantity() {
		return quantity;
	}

	@Override
	public WorldPoint getWorldLocation() {
		return location;
	}

	/** "Take" picks the item up into the inventory. */
	public void interact(String action) {
		Client client = Client.current();
		client.act("interact " + action + " -> ground item " + id + " at " + location);
		if ("Take".equals(action) && client.inventory.add(new Item(id, name, quantity)) != null) {
			client.tileItems.remove(this);
		}
	}
}
