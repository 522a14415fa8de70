// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.game;

import java.util.HashMap;
import java.util.Map;

/** Item stats known to the stand-in: only two-handed weapons, set by the host. */
public class ItemManager {
	private final Map<Integer, ItemStats> stats = new HashMap<>();

	public ItemStats getItemStats(int itemId, boolean allowNote) {
		return stats.get(itemId);
	}

	public void setTwoHanded(int itemId) {
		stats.put(itemId, new ItemStats(new ItemEquipmentStats(true)));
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
