// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.plugins.squire.equipment;

/** A saved gear set: the item ids to wear. */
public class EquipmentSetup {
	private final int[] ids;

	public EquipmentSetup(int... ids) {
		this.ids = ids;
	}

	public int[] getIds() {
		return ids;
	}
}
