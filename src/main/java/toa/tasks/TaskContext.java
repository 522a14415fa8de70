package toa.tasks;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.EquipmentInventorySlot;
import net.runelite.api.Item;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.commons.Rand;
import net.unethicalite.api.game.Gear;
import net.unethicalite.api.game.Prices;
import net.unethicalite.api.items.Equipment;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.client.Static;

@Singleton
public class TaskContext {
	private static final List<Integer> firstSetIds;
	private static final List<List<Integer>> idSets;
	private final SquireRennoVel rennoVel;
	private static int[] constants;
	private static final List<Integer> secondSetIds;
	private final TOAConfig config;
	private static String[] strings;
	private static final List<Integer> thirdSetIds;

	@Inject
	public TaskContext(TOAConfig toaConfig, SquireRennoVel squireRennoVel) {
		config = toaConfig;
		rennoVel = squireRennoVel;
	}

	public List<Integer> getEquivalentIds(int itemId) {
		List<Integer> ids = new ArrayList<>();
		ids.add(itemId);
		Iterator<List<Integer>> iterator = idSets.iterator();
		while (isNonZero(iterator.hasNext() ? 1 : 0)) {
			List<Integer> set = iterator.next();
			if (isNonZero(set.contains(itemId) ? 1 : 0)) {
				ids.addAll(set);
			}
		}
		return ids;
	}

	public int[] getSetupIds(ConfigStorageBox<EquipmentSetup> configStorageBox) {
		EquipmentSetup equipmentSetup = (EquipmentSetup) configStorageBox.selected(EquipmentSetup.class);
		return isNotNull(equipmentSetup) ? equipmentSetup.getIds() : new int[constants[0]];
	}

	public boolean isInMapRegion(int regionId) {
		int[] mapRegions = Static.getClient().getMapRegions();
		int length = mapRegions.length;
		int index = constants[0];
		while (isLessThan(index, length)) {
			int region = mapRegions[index];
			if (intEquals(region, regionId)) {
				return constants[2] != 0;
			}
			index++;
		}
		return constants[0] != 0;
	}

	private Item findSwapItem() {
		Item first = Inventory.getFirst(item -> item.hasAction(new String[]{strings[constants[18]]}));
		if (isNotNull(first)) {
			return first;
		}
		if (isNonZero(isInMapRegion(constants[5]) ? 1 : 0)) {
			return Inventory.getFirst(item -> {
				if (isZero(item.getName().toLowerCase().contains(strings[constants[16]]) ? 1 : 0) && item.hasAction(new String[]{strings[constants[17]]})) {
					return constants[2] != 0;
				}
				return constants[0] != 0;
			});
		}
		if (!isZero(isInMapRegion(constants[6]) ? 1 : 0) || isNonZero(isInMapRegion(constants[7]) ? 1 : 0)) {
			Item first2 = Inventory.getFirst(item2 -> item2.getName().toLowerCase().contains(strings[constants[15]]));
			if (isNotNull(first2)) {
				return first2;
			}
			Item first3 = Inventory.getFirst(item3 -> {
				if ((!isZero(item3.getName().toLowerCase().contains(strings[constants[4]]) ? 1 : 0) || isNonZero(item3.getName().toLowerCase().contains(strings[constants[13]]) ? 1 : 0)) && item3.hasAction(new String[]{strings[constants[14]]})) {
					return constants[2] != 0;
				}
				return constants[0] != 0;
			});
			if (isNotNull(first3)) {
				return first3;
			}
			Item first4 = Inventory.getFirst(item4 -> {
				if (isZero(ItemId.TEARS_OF_ELIDINIS.matches(item4.getId()) ? 1 : 0) && isZero(item4.getName().contains(strings[constants[10]]) ? 1 : 0) && isZero(item4.getName().contains(strings[constants[11]]) ? 1 : 0) && !isNonZero(item4.getName().contains(strings[constants[12]]) ? 1 : 0)) {
					return constants[0] != 0;
				}
				return constants[2] != 0;
			});
			if (isNotNull(first4)) {
				return first4;
			}
		}
		// Fall back to the cheapest matching item, preferring tradable ones
		Item item = (Item) Inventory.getAll(item5 -> item5.hasAction(new String[]{strings[constants[3]]})).stream().filter(Item::isTradable).filter(item6 -> item6.hasAction(new String[]{strings[constants[9]]})).min(Comparator.comparingInt(item7 -> Prices.getItemPrice(item7.getId()))).orElse(null);
		if (isNull(item)) {
			return (Item) Inventory.getAll(item8 -> item8.hasAction(new String[]{strings[constants[8]]})).stream().filter(item9 -> item9.hasAction(new String[]{strings[constants[2]]})).min(Comparator.comparingInt(item10 -> Prices.getItemPrice(item10.getId()))).orElse(null);
		}
		return item;
	}

	public boolean equipItems(int[] itemIds) {
		if (isZero(itemIds.length)) {
			return constants[0] != 0;
		}
		if (isNonZero(rennoVel.isReady() ? 1 : 0)) {
			return constants[0] != 0;
		}
		ArrayList<Item> candidates = new ArrayList<>();
		// Usually looks at up to eight ids, occasionally only four
		int remaining = intEquals(Rand.nextInt(constants[0], constants[1]), constants[2]) ? constants[3] : constants[4];
		int[] idsToCheck = itemIds;
		int length = idsToCheck.length;
		int index = constants[0];
		while (isLessThan(index, length)) {
			int id = idsToCheck[index];
			if (!isNonPositive(remaining--)) {
				candidates.addAll(Inventory.getAll(item -> getEquivalentIds(id).contains(item.getId())));
				index++;
			} else {
				break;
			}
		}
		List<Item> list = candidates.stream().filter((item2) -> item2.hasAction(strings[constants[19]], strings[constants[20]], strings[constants[21]])).collect(Collectors.toList());
		// A two-handed weapon with a shield worn and a full inventory needs a free slot first
		if ((isNonZero(list.stream().map((item3) -> Static.getItemManager().getItemStats(item3.getId(), constants[0] != 0)).anyMatch((itemStats) -> isNotNull(itemStats) && isNonZero(itemStats.getEquipment().isTwoHanded() ? 1 : 0)) ? 1 : 0) && isNotNull(Equipment.fromSlot(EquipmentInventorySlot.SHIELD)) && isNonZero(Inventory.isFull() ? 1 : 0))) {
			Item findSwapItem = findSwapItem();
			if (isNotNull(findSwapItem)) {
				findSwapItem.interact(strings[constants[0]]);
				return constants[2] != 0;
			}
		}
		Gear.swapTo(itemIds);
		return (isZero(list.isEmpty() ? 1 : 0) ? constants[2] : constants[0]) != 0;
	}

	private static void initIntConstants() {
		constants = new int[41];
		constants[0] = (16 + 69 - 74 + 172 ^ 76 + 156 - 198 + 134) & (142 + 147 - 284 + 170 ^ 153 + 175 - 284 + 132 ^ -" ".length());
		constants[1] = 0xb8 ^ 0xa1;
		constants[2] = " ".length();
		constants[3] = 0x37 ^ 0x30 ^ (0x7C ^ 0x7F);
		constants[4] = "  ".length() ^ (9 ^ 3);
		constants[5] = -(~0x722 & 0x472f) & (~0xa1 & 0x7bff);
		constants[6] = ~0x20e & 0x3f5e;
		constants[7] = ~0x402f & 0x7b7f;
		constants[8] = 0xE703 ^ 0xE701;
		constants[9] = "   ".length();
		constants[10] = 101 + 96 - 141 + 127 ^ 102 + 137 - 104 + 43;
		constants[11] = 0x5e ^ 0x58;
		constants[12] = 0x5e ^ 0x59;
		constants[13] = 0x7f ^ 0x55 ^ (0x9d ^ 0xbe);
		constants[14] = 0x48 ^ 0x17 ^ (0xfa ^ 0xaf);
		constants[15] = 0xb ^ 0x0;
		constants[16] = 53 + 24 - 63 + 119 ^ 7 + 71 - -12 + 47;
		constants[17] = 0x3e ^ 0x33;
		constants[18] = 0x52 ^ 0x5c;
		constants[19] = 0xd0 ^ 0xb2 ^ (0xee ^ 0x83);
		constants[20] = 0x47 ^ 0x57;
		constants[21] = 0x37 ^ 0x3e ^ (0x79 ^ 0x61);
		constants[22] = ~0x6803 & 0x7aff;
		constants[23] = ~0x2d04 & 0x3fff;
		constants[24] = ~0x6500 & 0x77fa;
		constants[25] = ~0x402 & 0x16fb;
		constants[26] = -(~0x5082 & 0x798a) & (~0x4400 & 0x7fff);
		constants[27] = -(~0x10c8 & 0x58db) & (~0x2181 & 0x7bf7);
		constants[28] = ~0x6415 & 0x771d;
		constants[29] = -(50 + 37 - -15 + 67) & (~0x2c10 & 0x3fbf);
		constants[30] = ~0x6878 & 0x7b7e;
		constants[31] = -(~0xedc & 0x6eff) & (~0x848 & 0x7b6f);
		constants[32] = ~0x2c60 & 0x3f64;
		constants[33] = ~0x2001 & 0x3269;
		constants[34] = -(0xC69 ^ 0xC6B) & (~0x24f0 & 0x37ff);
		constants[35] = -(~0x314a & 0x7d7b) & (~0x2082 & 0x7fbf);
		constants[36] = ~0x2c41 & 0x3f4d;
		constants[37] = -(~0x2280 & 0x62f5) & (~0x2480 & 0x77ff);
		constants[38] = -(0x86 ^ 0x83) & (~0x4020 & 0x532e);
		constants[39] = -(~0x3338 & 0x7fba) & (~0x104 & 0x5fef);
		constants[40] = 0xbd ^ 0xaf;
	}

	private static boolean intEquals(int left, int right) {
		return left == right;
	}

	// Decodes the string table used by this class
	private static void initStrings() {
		strings = new String[constants[40]];
		strings[constants[0]] = decryptDes("", "");
		strings[constants[2]] = decryptCipher("", "");
		strings[constants[8]] = decodeBase64Xor("", "");
		strings[constants[9]] = decryptDes("", "");
		strings[constants[3]] = decryptCipher("", "");
		strings[constants[10]] = decodeBase64Xor("", "");
		strings[constants[11]] = decodeBase64Xor("", "");
		strings[constants[12]] = decryptDes("", "");
		strings[constants[4]] = decryptDes("", "");
		strings[constants[13]] = decryptDes("", "");
		strings[constants[14]] = decryptCipher("", "");
		strings[constants[15]] = decryptCipher("", "");
		strings[constants[16]] = decryptDes("", "");
		strings[constants[17]] = decryptDes("", "");
		strings[constants[18]] = decryptDes("", "");
		strings[constants[19]] = decryptDes("", "");
		strings[constants[20]] = decryptDes("", "");
		strings[constants[21]] = decodeBase64Xor("", "");
	}

	private static String decodeBase64Xor(String encoded, String key) {
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder builder = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = constants[0];
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = constants[0];

		while (isLessThan(index, length)) {
			char c = chars[index];
			builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			++keyIndex;
			++index;
		}

		return String.valueOf(builder);
	}

	private static boolean isLessThan(int left, int right) {
		return left < right;
	}

	private static boolean isNonZero(int value) {
		return value != 0;
	}

	private static boolean isZero(int value) {
		return value == 0;
	}

	private static boolean isNull(Object value) {
		return value == null;
	}

	private static boolean isNotNull(Object value) {
		return value != null;
	}

	private static boolean isNonPositive(int value) {
		return value <= 0;
	}

	static {
		initIntConstants();
		initStrings();
		firstSetIds = Arrays.asList(new Integer[]{constants[22], constants[23], constants[24], constants[25], constants[26], constants[27]});
		secondSetIds = Arrays.asList(new Integer[]{constants[28], constants[29], constants[30], constants[31], constants[32], constants[33]});
		thirdSetIds = Arrays.asList(new Integer[]{constants[34], constants[35], constants[36], constants[37], constants[38], constants[39]});
		idSets = Arrays.asList(new List[]{firstSetIds, secondSetIds, thirdSetIds});
	}

	private static String decryptCipher(String encoded, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			Cipher target = cipher;
			int mode = constants[8];
			SecretKeySpec keyRef = keySpec;
			target.init(mode, keyRef);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	private static String decryptDes(String encoded, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[4]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			Cipher target = cipher;
			int mode = constants[8];
			SecretKeySpec keyRef = keySpec;
			target.init(mode, keyRef);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}
}
