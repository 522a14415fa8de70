package toa.tasks;

import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.unethicalite.api.items.Inventory;

@TaskDesc(
	name = "Decanting potions",
	priority = 1000,
	blocking = true)
public class DecantPotionsTask extends ToaBaseTask {

	// Encoded strings, decoded once when the class is loaded
	private static String[] STRINGS;

	static {
		initStrings();
	}
	
	@Inject
	protected DecantPotionsTask(Client client) {
		super(client);
	}
	
	// Reads the dose count out of a potion's name
	private int parseDoses(String itemName) {
		return Integer.parseInt(itemName.split(STRINGS[2])[1].split(STRINGS[3])[0]);
	}
	
	// Uses the lowest-dose potion of the given kind on the highest-dose other one
	private boolean combineDoses(String itemName) {
		List<Item> potions = Inventory.getAll(
			item -> isNull(ItemId.of(item.getId())) &&
			isNonZero(item.getName().contains(itemName) ? 1 : 0) && isZero(item.getName().contains(STRINGS[4]) ? 1 : 0)
		);
		if (isAtMost(potions.size(), 1)) {
			return false;
		}
		
		Item lowestDose = potions.stream()
													   .min(Comparator.comparingInt(i -> parseDoses(i.getName())))
													   .orElse(null);
		Item highestDoseNotMax = potions.stream()
													   .filter(i -> isNotSame(i, lowestDose))
													   .max(Comparator.comparingInt(i -> parseDoses(i.getName())))
													   .orElse(null);

		if (isNull(highestDoseNotMax)) {
			return false;
		}
		lowestDose.useOn(highestDoseNotMax);
		return true;
	}
	
	@Override
	public boolean run() {
		
		Item first = Inventory.getFirst(STRINGS[0]);
		if (isNotNull(first)) {
			first.interact(STRINGS[1]);
			return true;
		}
		
		Set<String> potionNames = Inventory.getAll(item -> item.getName().contains(STRINGS[7])).stream()
										  .filter(item -> item.hasAction(STRINGS[6]))
									 	  .map(item -> item.getName().split(STRINGS[5])[0].trim())
										  .collect(Collectors.toSet());
		for (String potionName : potionNames) {
			if (isNonZero(combineDoses(potionName) ? 1 : 0))
				return true ;
		}
		return false ;
	}
	
	private static void initStrings() {
		STRINGS = new String[8];
		STRINGS[0] = decodeXor("", "");
		STRINGS[1] = decryptCipher("", "");
		STRINGS[2] = decodeXor("", "");
		STRINGS[3] = decryptCipher("", "");
		STRINGS[4] = decodeXor("", "");
		STRINGS[5] = decryptDes("", "");
		STRINGS[6] = decodeXor("", "");
		STRINGS[7] = decryptCipher("", "");
	}
	
	private static boolean isNull(Object name) {
		return name == null;
	}
	
	private static boolean isZero(int a) {
		return a == 0;
	}
	
	private static boolean isNonZero(int a) {
		return a != 0;
	}
	
	private static boolean isLess(int a, int b) {
		return a < b;
	}
	
	private static boolean isNotSame(Object a, Object b) {
		return a != b;
	}
	
	private static boolean isNotNull(Object name) {
		return name != null;
	}
	
	private static boolean isAtMost(int a, int b) {
		return a <= b;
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
