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
public class PluginContext
{
	@Inject
	public PluginContext(TOAConfig config, SquireRennoVel rennoVel)
	{
		this.config = config;
		this.rennoVel = rennoVel;
	}

	// Text used for item names and actions, decoded once at class load
	private static final String[] STRINGS = new String[18];

	static
	{
		STRINGS[0] = decryptWithDigestKey("", "");
		STRINGS[1] = decodeXor("", "");
		STRINGS[2] = decodeXor("", "");
		STRINGS[3] = decryptDes("", "");
		STRINGS[4] = decodeXor("", "");
		STRINGS[5] = decryptDes("", "");
		STRINGS[6] = decryptDes("", "");
		STRINGS[7] = decryptWithDigestKey("", "");
		STRINGS[8] = decryptWithDigestKey("", "");
		STRINGS[9] = decryptDes("", "");
		STRINGS[10] = decryptDes("", "");
		STRINGS[11] = decryptDes("", "");
		STRINGS[12] = decryptDes("", "");
		STRINGS[13] = decodeXor("", "");
		STRINGS[14] = decryptWithDigestKey("", "");
		STRINGS[15] = decryptDes("", "");
		STRINGS[16] = decryptWithDigestKey("", "");
		STRINGS[17] = decodeXor("", "");
	}

	// Item ids that count as the same item when looking them up in the inventory
	private static final List<Integer> firstIdGroup = Arrays.asList(
		4860, 4859,
		4858, 4857,
		4856, 4708
	);

	private static final List<Integer> secondIdGroup = Arrays.asList(
		4872, 4871,
		4870, 4869,
		4868, 4712
	);

	private static final List<Integer> thirdIdGroup = Arrays.asList(
		4878, 4877,
		4876, 4875,
		4874, 4714
	);

	private static final List<List<Integer>> idGroups = Arrays.asList(firstIdGroup, secondIdGroup, thirdIdGroup);

	private final SquireRennoVel rennoVel;
	private final TOAConfig config;

	public int[] getSelectedIds(ConfigStorageBox<EquipmentSetup> setupBox)
	{
		EquipmentSetup setup = setupBox.selected(EquipmentSetup.class);
		int[] ids;
		if (isNotNull(setup)) {
			ids = setup.getIds();
		} else {
			ids = new int[0];
		}
		return ids;
	}

	public List<Integer> getRelatedIds(int id)
	{
		List<Integer> ids = new ArrayList<>();
		ids.add(id);
		for (List<Integer> group : idGroups)
		{
			if (isNonZero(group.contains(id) ? 1 : 0))
			{
				ids.addAll(group);
			}
		}
		return ids;
	}

	public boolean isInMapRegion(int targetRegion)
	{
		for (int region : Static.getClient().getMapRegions())
		{
			if (isEqual(region, targetRegion))
			{
				return true;
			}
		}

		return false;
	}

	public boolean trySwapGear(int[] ids)
	{
		if (isZero(ids.length))
		{
			return false;
		}

		if (isNonZero(this.rennoVel.isReady() ? 1 : 0))
		{
			return false;
		}

		List<Item> allInventory = new ArrayList<>();
		// Now and then only the first four setup items are looked up
		int remainingSwaps = isEqual(Rand.nextInt(0, 25), 1) ?
			4 : 8;

		for (int id : ids)
		{
			if (isNotPositive(remainingSwaps--))
			{
				break;
			}

			allInventory.addAll(Inventory.getAll(item ->
				this.getRelatedIds(id).contains(item.getId())
			));
		}

		List<Item> equipment = allInventory.stream()
			.filter(item -> item.hasAction(STRINGS[15], STRINGS[16], STRINGS[17]))
			.collect(Collectors.toList());

		// A two-handed weapon needs a free slot for the shield when the inventory is full
		if (isNonZero(equipment.stream()
			.map(Item::getId)
			.map(id -> Static.getItemManager().getItemStats(id, false))
			.anyMatch(stats ->
				isNotNull(stats) && isNonZero(stats.getEquipment().isTwoHanded() ? 1 : 0)
			) ? 1 : 0) && isNotNull(Equipment.fromSlot(EquipmentInventorySlot.SHIELD)))
		{
			if (isNonZero(Inventory.isFull() ? 1 : 0))
			{
				Item toDrop = this.findShieldSwapItem();

				if (isNotNull(toDrop))
				{
					toDrop.interact(STRINGS[0]);
					{
						return true;
					}
				}
			}
		}

		Gear.swapTo(ids);
		return equipment.isEmpty() == false;
	}

	private Item findShieldSwapItem()
	{
		Item toDrop = (Item)Inventory.getFirst(item -> item.hasAction(STRINGS[14]));
		if (isNotNull(toDrop))
		{
			return toDrop;
		} else {
			if (isNonZero(this.isInMapRegion(15186) ? 1 : 0)) {
				toDrop = (Item)Inventory.getFirst(item -> isZero(item.getName().toLowerCase().contains(STRINGS[12]) ? 1 : 0) && (isNonZero(item.hasAction(STRINGS[13]) ? 1 : 0)));
				return toDrop;
			} else {
				int conditionCheck = isZero(this.isInMapRegion(15696) ? 1 : 0) && !isNonZero(this.isInMapRegion(15184) ? 1 : 0) ? 0 : 1;
				if (conditionCheck != 0) {
					toDrop = (Item)Inventory.getFirst(item -> item.getName().toLowerCase().contains(STRINGS[11]));
					if (isNotNull(toDrop)) {
						return toDrop;
					} else {
						toDrop = (Item)Inventory.getFirst(item -> (!isZero(item.getName().toLowerCase().contains(STRINGS[8]) ? 1 : 0) || isNonZero(item.getName().toLowerCase().contains(STRINGS[9]) ? 1 : 0)) && (isNonZero(item.hasAction(STRINGS[10]) ? 1 : 0)));
						if (isNotNull(toDrop)) {
							return toDrop;
						} else {
							toDrop = (Item)Inventory.getFirst(item -> !(isZero(ItemId.TEARS_OF_ELIDINIS.matches(item.getId()) ? 1 : 0) && isZero(item.getName().contains(STRINGS[5]) ? 1 : 0) && isZero(item.getName().contains(STRINGS[6]) ? 1 : 0) && (!isNonZero(item.getName().contains(STRINGS[7]) ? 1 : 0))));
							if (isNotNull(toDrop)) {
								return toDrop;
							}
						}
					}
				}

				Item cheapDamagedItem = Inventory.getAll((item) -> {
					return item.hasAction(STRINGS[4]);
				}).stream().filter(Item::isTradable).filter((item) -> {
					return item.hasAction(STRINGS[3]);
				}).min(Comparator.comparingInt((item) -> {
					return Prices.getItemPrice(item.getId());
				})).orElse((Item)null);
				if (isNull(cheapDamagedItem)) {
					cheapDamagedItem = Inventory.getAll((item) -> {
						return item.hasAction(STRINGS[2]);
					}).stream().filter((item) -> {
						return item.hasAction(STRINGS[1]);
					}).min(Comparator.comparingInt((item) -> {
						return Prices.getItemPrice(item.getId());
					})).orElse((Item)null);
				}

				return cheapDamagedItem;
			}
		}
	}

	private static String decryptWithDigestKey(String encryptedText, String key)
	{
		try {
			SecretKeySpec keySpec = new SecretKeySpec(
				MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
				""
			);

			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);

			byte[] encrypted = Base64.getDecoder().decode(
				encryptedText.getBytes(StandardCharsets.UTF_8)
			);

			byte[] decrypted = cipher.doFinal(encrypted);
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String decryptDes(String encryptedText, String key)
	{
		try {
			SecretKeySpec keySpec = new SecretKeySpec(
				Arrays.copyOf(
					MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
					8
				),
				"DES"
			);

			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);

			byte[] encrypted = Base64.getDecoder().decode(
				encryptedText.getBytes(StandardCharsets.UTF_8)
			);

			byte[] decrypted = cipher.doFinal(encrypted);
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String decodeXor(String obfuscatedText, String key)
	{
		String decodedBase64 = new String(
			Base64.getDecoder().decode(obfuscatedText.getBytes(StandardCharsets.UTF_8)),
			StandardCharsets.UTF_8
		);

		StringBuilder result = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = 0;

		for (char ch : decodedBase64.toCharArray())
		{
			result.append((char)(ch ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
		}

		return String.valueOf((Object)result);
	}

	private static boolean isNull(Object o)
	{
		return o == null;
	}

	private static boolean isNotNull(Object o)
	{
		return o != null;
	}

	private static boolean isNotPositive(int i)
	{
		return i <= 0;
	}

	private static boolean isEqual(int i, int other)
	{
		return i == other;
	}

	private static boolean isZero(int i)
	{
		return i == 0;
	}

	private static boolean isNonZero(int i)
	{
		return i != 0;
	}
}
