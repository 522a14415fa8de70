// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import net.runelite.api.coords.WorldPoint;

public class TileItem implements Locatable {
	private final int id;
	private final int quantity;
	private final WorldPoint location;

	public TileItem(int id, int quantity, WorldPoint location) {
		this.id = id;
		this.quantity = quantity;
		this.location = location;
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
		if ("Take".equals(action) && client.inventory.add(id, quantity)) {
			client.tileItems.remove(this);
		}
	}
}
