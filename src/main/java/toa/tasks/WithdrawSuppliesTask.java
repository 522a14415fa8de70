package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.widgets.Prayers;

@TaskDesc(
	name = "Withdrawing supplies",
	priority = 5000,
	blocking = true)
public class WithdrawSuppliesTask extends ToaBaseTask {

	// Encoded strings, decoded once when the class is loaded
	private static String[] STRINGS;


	static {
		initStrings();
	}

	@Inject
	protected WithdrawSuppliesTask(Client client) {
		super(client);
	}
	
	private boolean withdrawSupply(ItemId supply) {
		Item first = Inventory.getFirst(STRINGS[3]);
		if (isNull(first)) 
			return false;
		
		if (isNonPositive(lootTracker.getItemCounts().getOrDefault(supply, 0)))
			return false;
		
		if (isNull(Inventory.getFirst(i -> supply.getIds().contains(i.getId())))) {
			if (isNonZero(Inventory.isFull() ? 1 : 0))
				return false;
			if (isPositive(getVarpValue()))
				return false;
			if (isNonZero(lootTracker.isLootWidgetVisible() ? 1 : 0)) {
				lootTracker.consumeItem(supply);
				return true;
			}
			
			first.interact(STRINGS[4]);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean run() {
		Item first = Inventory.getFirst(STRINGS[0]);
		if (isNull(first)) 
			return false;
		
		if (isNonZero(lootTracker.getItemCounts().isEmpty() ? 1 : 0)) {
			first.interact(STRINGS[1]);
			return true;
		} else if (isNonZero(withdrawSupply(ItemId.SMELLING_SALTS) ? 1 : 0)) {
			return true;
		} else if (isZero(isInLobbyRegion() ? 1 : 0)) {
			return false;
		}
		
		if (isNonZero(Inventory.isFull() ? 1 : 0) && isZero(Inventory.contains(item -> ItemId.LIQUID_ADRENALINE.matches(item.getId())) ? 1 : 0)) {
			interactCheapestItem(item ->
				isNonZero(item.getName().toLowerCase().contains(STRINGS[5]) ? 1 : 0) ||
				isNonZero(item.getName().toLowerCase().contains(STRINGS[6]) ? 1 : 0) ||
				isNonZero(item.getName().toLowerCase().contains(STRINGS[7]) ? 1 : 0)
			);
		}
		
		if (isNonZero(isInLobbyRegion() ? 1 : 0) && isGreater(Inventory.getFreeSlots(), 1) && isNonZero(Prayers.anyActive() ? 1 : 0))
			first.interact(STRINGS[2]);
		
		if (isNonZero(withdrawSupply(ItemId.LIQUID_ADRENALINE) ? 1 : 0)) return true;
		else if (isNonZero(withdrawSupply(ItemId.AMBROSIA) ? 1 : 0)) return true;
		else if (isNonZero(withdrawSupply(ItemId.NECTAR) ? 1 : 0)) return true;
		else if (isNonZero(withdrawSupply(ItemId.SILK_DRESSING) ? 1 : 0)) return true;
		else if (isNonZero(withdrawSupply(ItemId.TEARS_OF_ELIDINIS) ? 1 : 0)) return true;

		return false;
	}
	
	private static void initStrings() {
		STRINGS = new String[8];
		STRINGS[0] = decryptCipher("", "");
		STRINGS[1] = decodeXor("", "");
		STRINGS[2] = decryptCipher("", "");
		STRINGS[3] = decryptDes("", "");
		STRINGS[4] = decryptDes("", "");
		STRINGS[5] = decryptCipher("", "");
		STRINGS[6] = decodeXor("", "");
		STRINGS[7] = decryptCipher("", "");
	}
	
	private static boolean isZero(int a) {
		return a == 0;
	}
	
	private static boolean isNonZero(int a) {
		return a != 0;
	}
	
	private static boolean isGreater(int a, int b) {
		return a > b;
	}
	
	private static boolean isNonPositive(int a) {
		return a <= 0;
	}
	
	private static boolean isNull(Object name) {
		return name == null;
	}
	
	private static boolean isLess(int a, int b) {
		return a < b;
	}
	
	private static boolean isPositive(int a) {
		return a > 0;
	}
	
	private static String decryptCipher(String data, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	private static String decryptDes(String data, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	// Base64-decodes the data, then XORs it with the key repeated over its length
	private static String decodeXor(String data, String key) {
		data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = 0;
		char[] dataChars = data.toCharArray();
		int length = dataChars.length;
		int i = 0;
		while (isLess(i, length)) {
			char ch = dataChars[i];
			sb.append((char) (ch ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
			i++;
		}
		return String.valueOf(sb);
	}

}
