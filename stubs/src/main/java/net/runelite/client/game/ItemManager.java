// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.game;

/** Item stats: the stand-in's game holds none, so an item's stats are unknown (null). */
public class ItemManager {
	/**
	 * Always null; RuneLite's looks the stats up.
	 */
	public ItemStats getItemStats(int itemId, boolean allowNote) {
		return null;
	}

	public static class ItemStats {
		private final ItemEquipmentStats equipment;

		public ItemStats(ItemEquipmentStats equipment) {
			this.equipment = equipment;
		}

		public ItemEquipmentStats getEquipment() {
			return equipment;
		}
	}

	public static class ItemEquipmentStats {
		private final boolean twoHanded;

		public ItemEquipmentStats(boolean twoHanded) {
			this.twoHanded = twoHanded;
		}

		public boolean isTwoHanded() {
			return twoHanded;
		}
	}
}
