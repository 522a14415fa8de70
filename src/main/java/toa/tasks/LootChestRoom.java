/*
 * Runs the chest-looting step of a room: each execute call either takes items from the open reward
 * interface, opens a nearby reward object or chest, or reports nothing to do. A static int table
 * and a table of decoded strings, both built once in the static initializer, supply the object
 * ids, widget ids, action texts and boolean results. The chestLooted flag is set by reset from the
 * table and rewritten by the reward scan in execute. isNpcNearby reads that flag, and
 * handleNpcOrDialog then steps through dialog or talks to a named NPC.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.InventoryID;
import net.runelite.api.Item;
import net.runelite.api.ItemContainer;
import net.runelite.api.NPC;
import net.runelite.api.TileObject;
import net.runelite.api.widgets.Widget;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.widgets.Dialog;
import net.unethicalite.api.widgets.Widgets;

@TaskDesc(
	name = "Looting chest room",
	priority = 1000,
	blocking = true
)
public class LootChestRoom extends BaseTask {
	private static final int rewardWidgetGroup;
	/**
	 * Determines if the chest has been looted for the current room
	 */
	private boolean chestLooted;
	/**
	 * Copied from the table in the static block; isBossTargeted reads the same entry,
	 * constants[3], directly instead of this field.
	 */
	private static final int chestObjectId;
	private static final int rewardWidgetChild;
	private static final int chestItemId;
	private static int[] constants;
	private static String[] strings;

	static {
		// initConstants must run first, because initStrings sizes and indexes its array from the
		// int table and the final fields below copy entries from it.
		initConstants();
		initStrings();
		chestItemId = constants[12];
		chestObjectId = constants[3];
		rewardWidgetGroup = constants[4];
		rewardWidgetChild = constants[5];
	}

	private static boolean isNonZero(int value) {
		return value != 0;
	}

	private static boolean intsEqual(int a, int b) {
		return a == b;
	}

	@Override
	public void reset() {
		// Re-derives the flag from the table for each new room, so the result of the previous
		// room's reward scan does not carry over.
		chestLooted = constants[2] != 0;
	}

	private static boolean isNull(Object o) {
		return o == null;
	}

	// Keys the cipher with the digest of the key text, then decrypts the Base64 input
	private static String decryptWithHashedKey(String encoded, String key) {
		try {
			// The digest of the key text becomes the raw key bytes. On any failure the stack trace
			// is printed and null is returned, which leaves that strings slot null.
			SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			// The mode value 2 from the table matches Cipher.DECRYPT_MODE.
			cipher.init(constants[6], spec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean execute() {
		Widget rewardWidget = Widgets.get(constants[4], constants[5]);
		ItemContainer rewardContainer = client.getItemContainer(InventoryID.TOA_REWARD_CHEST);
		int length;
		int index;

		// Slots are scanned and the widget clicked only when the reward interface is shown and the
		// reward chest container exists; otherwise the method searches the room for objects.
		if (isNonZero(Widgets.isVisible(rewardWidget) ? 1 : 0) && isNotNull(rewardContainer)) {
			// Stays set while no slot holds an item id above 1
			int allEmpty = constants[1];
			Item[] items = rewardContainer.getItems();
			length = items.length;

			// Example: slot ids -1, 0, -1 never exceed 1, so allEmpty stays 1 and the chest counts
			// as looted. Any slot with a higher id replaces it with constants[2].
			for (index = constants[2]; isLess(index, length); ++index) {
				if (!isLessOrEqual(items[index].getId(), constants[1])) {
					allEmpty = constants[2];
				}
			}

			chestLooted = (constants[1] & allEmpty) != 0;
			// The widget is clicked whether or not items remain, and true is returned either way.
			rewardWidget.interact(strings[constants[2]]);
			return constants[1] != 0;
		} else {
			// When both are nearby, a reward base object with the required action takes precedence
			// over a chest matching any of the three ids below.
			TileObject rewardBase = TileObjects.getNearest(object -> intsEqual(object.getId(), constants[17])
					&& isNonZero(object.hasAction(new String[]{strings[constants[18]]}) ? 1 : 0));
			TileObject chest3 = TileObjects.getNearest(object ->
					isNonZero(List.of(constants[13], constants[14], constants[15]).contains(object.getId()) ? 1 : 0)
							&& isNonZero(object.hasAction(new String[]{strings[constants[16]]}) ? 1 : 0));
			TileObject chest2;
			String[] actions;
			if (!isNull(rewardBase) || !isNull(chest3)) {
				if (isNotNull(rewardBase)) {
					rewardBase.interact(strings[constants[7]]);
				} else {
					chest3.interact(strings[constants[5]]);
				}

				return constants[1] != 0;
			} else {
				// When neither is present, the chest is looked up first by id, then by whether its
				// lowercased name contains the decoded text. False is returned only when both
				// lookups fail.
				chest2 = TileObjects.getNearest(object -> intsEqual(object.getId(), constants[12]));
				if (isNull(chest2)) {
					chest2 = TileObjects.getNearest(object -> {
						return object.getName().toLowerCase().contains(strings[constants[11]]);
					});
					if (isNull(chest2)) {
						return constants[2] != 0;
					}
				}

				// The array length is constants[6], which is 2, so it holds two action texts for
				// interact to try.
				actions = new String[constants[6]];
				actions[constants[2]] = strings[constants[1]];
				actions[constants[1]] = strings[constants[6]];
				chest2.interact(actions);
				return constants[1] != 0;
			}
		}
	}

	private static void initStrings() {
		// Slots that are not assigned below stay null.
		strings = new String[constants[20]];
		strings[constants[2]] = decodeXor("", "");
		strings[constants[1]] = decryptWithHashedKey("", "");
		strings[constants[6]] = decryptDes("", "");
		strings[constants[7]] = decryptDes("", "");
		strings[constants[5]] = decodeXor("", "");
		strings[constants[8]] = decodeXor("", "");
		strings[constants[9]] = decryptDes("", "");
		strings[constants[10]] = decodeXor("", "");
		strings[constants[11]] = decryptWithHashedKey("", "");
		strings[constants[16]] = decryptWithHashedKey("", "");
		strings[constants[18]] = decodeXor("", "");
		strings[constants[19]] = decryptWithHashedKey("", "");
	}

	@Override
	public int getRegionId() {
		return constants[0];
	}

	@Override
	public boolean isBossTargeted() {
		TileObject chest = TileObjects.getNearest(constants[3]);
		// True only when an object with the chest object id is nearby.
		return isNotNull(chest) ? constants[1] != 0 : constants[2] != 0;
	}

	private static String decryptDes(String encoded, String key) {
		try {
			// The digest is cut to the length stored in constants[11] before the DES key is built.
			// Failures print the stack trace and return null.
			SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[11]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(constants[6], spec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Inject
	protected LootChestRoom(Client client, PluginContext pluginContext, TOAConfig config) {
		super(client, pluginContext, config);
	}

	private static boolean isLessOrEqual(int value, int threshold) {
		return value <= threshold;
	}

	private static void initConstants() {
		// Size 21 covers indices 0 to 20. The entries serve as ids, as indices into strings, as
		// cipher modes and as the values compared with zero for boolean results.
		constants = new int[21];
		constants[0] = -(~16914 & 17983) & (~131 & 15871);
		constants[1] = 1;
		constants[2] = (142 ^ 198 ^ (55 ^ 76)) & (85 ^ 7 ^ (55 ^ 86) ^ -1);
		constants[3] = -(248 ^ 138) & (~0 & 45055);
		constants[4] = -(~5946 & 8191) & (~5152 & 8167);
		constants[5] = 23 ^ 19;
		constants[6] = 2;
		constants[7] = 3;
		constants[8] = 21 ^ 111 ^ 56 + 84 - 22 + 9;
		constants[9] = 51 + 99 - 137 + 181 ^ 49 + 95 - 21 + 73;
		constants[10] = 120 ^ 127;
		constants[11] = 45 ^ 117 ^ (47 ^ 127);
		constants[12] = ~2386 & 48606;
		constants[13] = ~16652 & 61439;
		constants[14] = -(~19104 & 19370) & (~16386 & 61439);
		constants[15] = ~20736 & 65525;
		constants[16] = 13 ^ 4;
		constants[17] = ~2197 & 32191;
		constants[18] = 17 ^ 27;
		constants[19] = 97 ^ 106;
		constants[20] = 43 ^ 39;
	}

	private static boolean isNotNull(Object o) {
		return o != null;
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getGearSetup() {
		// This task supplies no gear setup, so callers get null.
		return null;
	}

	@Override
	public boolean isNpcNearby() {
		TileObject rewardBase = TileObjects.getNearest(object -> intsEqual(object.getId(), constants[17])
				&& isNonZero(object.hasAction(new String[]{strings[constants[19]]}) ? 1 : 0));
		// True only after no reward base with the strings[19] action remains and the reward scan
		// has marked the chest as looted.
		return isNull(rewardBase) && isNonZero(chestLooted ? 1 : 0);
	}

	// Base64-decodes the text, then XORs it with the repeating key
	private static String decodeXor(String encoded, String key) {
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder builder = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = constants[2];
		char[] chars = encoded.toCharArray();
		int length = chars.length;

		// The key index advances with each character and wraps by modulo. For example, a
		// 3-character key is applied at positions 0, 1, 2, 0, 1 and so on across the decoded text.
		for (int index = constants[2]; isLess(index, length); ++index) {
			char current = chars[index];
			builder.append((char)(current ^ keyChars[keyIndex % keyChars.length]));
			++keyIndex;
		}

		return String.valueOf(builder);
	}

	@Override
	public boolean handleNpcOrDialog() {
		if (isNonZero(Dialog.isViewingOptions() ? 1 : 0)) {
			// After choosing the option, waits for the duration stored in constants[8] before
			// returning true.
			Dialog.chooseOption(new String[]{strings[constants[8]]});
			sleep(constants[8]);
			return constants[1] != 0;
		} else if (isNonZero(Dialog.canContinue() ? 1 : 0)) {
			Dialog.continueSpace();
			return constants[1] != 0;
		} else {
			// With no dialog open, talks to the nearest NPC with the decoded name, and returns
			// false when none is near.
			NPC entity = NPCs.getNearest(new String[]{strings[constants[9]]});
			if (isNull(entity)) {
				return constants[2] != 0;
			} else {
				entity.interact(strings[constants[10]]);
				return constants[1] != 0;
			}
		}
	}

	private static boolean isLess(int value, int threshold) {
		return value < threshold;
	}
}
