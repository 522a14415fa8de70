package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.TileObject;
import net.runelite.client.plugins.squire.BankLoadouts;
import net.runelite.client.plugins.squire.bankloadouts.BankLoadout;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.items.Bank;

@TaskDesc(
	name = "Banking to go back in",
	blocking = true,
	priority = 10
)
public class BankingTask extends ToaTask
{
	private static boolean isZero(final int i) {
		return i == 0;
	}
	
	private static boolean isNull(final Object o) {
		return o == null;
	}
	
	@Override
	public boolean execute()
	{
		final BankLoadout loadout = this.config.loadout().selected(BankLoadout.class);
		
		if (isZero(loadout.needsToBank() ? 1 : 0)) {
			Log.info(BankingTask.stringTable[BankingTask.intTable[0]]);
			return BankingTask.intTable[0] != 0;
		}
		
		if (isNonZero(Bank.isPinWindowOpen() ? 1 : 0)) {
			Log.info(BankingTask.stringTable[BankingTask.intTable[1]]);
			return BankingTask.intTable[0] != 0;
		}
		
		if (isZero(Bank.isOpen() ? 1 : 0)) {
			final TileObject nearest = TileObjects.getNearest(BankingTask.stringTable[BankingTask.intTable[2]]);
			if (isNull(nearest)) {
				return BankingTask.intTable[0] != 0;
			}
			
			nearest.interact(BankingTask.stringTable[BankingTask.intTable[3]]);
			return BankingTask.intTable[1] != 0;
		}
		else {
			if (isZero(BankLoadouts.withdrawWithRetries(loadout, BankingTask.intTable[4]) ? 1 : 0)) {
				Log.info(BankingTask.stringTable[BankingTask.intTable[5]]);
				return BankingTask.intTable[0] != 0;
			}
			
			return BankingTask.intTable[1] != 0;
		}
	}
	
	@Inject
	protected BankingTask(final Client client, final TOAConfig config) {
		super(client, config);
	}
	
	static {
		initInts();
		initStrings();
	}
	
	// Obfuscated constant tables, filled by the static initializer
	private static int[] intTable;
	private static String[] stringTable;
	
	// Base64-decodes the input and XORs each char with the repeating key
	private static String xorDecode(final String encoded, final String key) {
		String decoded = encoded;
		decoded = new String(Base64.getDecoder().decode(decoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder result = new StringBuilder();
		final char[] keyChars = key.toCharArray();
		int keyIndex = BankingTask.intTable[0];
		final char[] chars = decoded.toCharArray();
		final int length = chars.length;
		int i = BankingTask.intTable[0];
		while (isLessThan(i, length)) {
			final char ch = chars[i];
			result.append((char)(ch ^ keyChars[keyIndex % keyChars.length]));
			++keyIndex;
			++i;
		}
		return String.valueOf(result);
	}
	
	private static boolean isLessThan(final int left, final int right) {
		return left < right;
	}
	
	private static String decryptDes(final String encoded, final String key) {
		try {
			final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), BankingTask.intTable[6]), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
			cipher.init(BankingTask.intTable[2], secretKeySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static void initStrings() {
		BankingTask.stringTable = new String[BankingTask.intTable[4]];
		BankingTask.stringTable[BankingTask.intTable[0]] = xorDecode("", "");
		BankingTask.stringTable[BankingTask.intTable[1]] = decryptWithHashedKey("", "");
		BankingTask.stringTable[BankingTask.intTable[2]] = decryptDes("", "");
		BankingTask.stringTable[BankingTask.intTable[3]] = decryptWithHashedKey("", "");
		BankingTask.stringTable[BankingTask.intTable[5]] = xorDecode("", "");
	}
	
	private static String decryptWithHashedKey(final String encoded, final String key) {
		try {
			final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher cipher = Cipher.getInstance("");
			cipher.init(BankingTask.intTable[2], secretKeySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static void initInts() {
		(BankingTask.intTable = new int[7])[0] = (0x17 ^ 0x2C ^ (0xF6 ^ 0xDC)) & (0x5E ^ 0x29 ^ (0x20 ^ 0x68) ^ -" ".length());
		BankingTask.intTable[1] = " ".length();
		BankingTask.intTable[2] = "  ".length();
		BankingTask.intTable[3] = "   ".length();
		BankingTask.intTable[4] = 0x68 ^ 0x6D;
		BankingTask.intTable[5] = 51 + 10 - -34 + 54 ^ 107 + 46 - 57 + 49;
		BankingTask.intTable[6] = 162 + 55 - 125 + 75 ^ 1 + 84 - -59 + 31;
	}
	
	private static boolean isNonZero(final int i) {
		return i != 0;
	}
}
