/*
 * Runs a blocking, priority-10 task that restocks from a bank using the selected loadout, one step
 * per execute call. Each call checks, in order, whether banking is needed, whether the PIN window
 * is open and whether the bank is open, and then withdraws. Opening the bank returns true, so a
 * later call finds it open and goes on to withdraw. The string table, filled once in the static
 * initializer, supplies every log message, object name and action that execute uses.
 */
package rennovel.tasks;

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

@TaskDesc(name = "Banking to go back in", priority = 10, blocking = true)
public class BankingTask extends ScriptTask
{
	/**
	 * Filled by the static block before any instance exists; execute reads entries 0 to 4 by fixed
	 * index, so the order set in loadStrings must match those uses.
	 */
	private static String[] strings;
	
	static
	{
		loadStrings();
	}
	
	@Inject
	protected BankingTask(Client client, TOAConfig config)
	{
		super(client, config);
	}
	
	@Override
	public boolean execute()
	{
		// needsToBank gates the whole task: when it is false, entry 0 is logged and execute
		// returns false without touching the bank.
		BankLoadout loadout = config.loadout().selected(BankLoadout.class);
		if (!loadout.needsToBank())
		{
			Log.info(strings[0]);
			return false;
		}
		
		// While a bank PIN prompt is open, the task only logs and returns false rather than
		// interacting.
		if (Bank.isPinWindowOpen())
		{
			Log.info(strings[1]);
			return false;
		}
		
		if (!Bank.isOpen())
		{
			// The nearest object named by entry 2 gets action entry 3; true means an interaction
			// was started, and withdrawing waits for a later call once the bank is open.
			TileObject target = TileObjects.getNearest(strings[2]);
			if (d(target))
			{
				return false;
			}
			
			target.interact(strings[3]);
			return true;
		}
		
		// Withdraw the items we need
		if (!BankLoadouts.withdrawWithRetries(loadout, 5))
		{
			// withdrawWithRetries gets up to 5 attempts; if it still reports failure, entry 4 is
			// logged and false is returned.
			Log.info(strings[4]);
			return false;
		}
		
		return true;
	}
	
	private static boolean d(Object obj)
	{
		return obj == null;
	}
	
	private static void loadStrings()
	{
		strings = new String[5];
		strings[0] = decodeCipher("",
				"");
		strings[1] = decodeDes("",
				"");
		strings[2] = decodeDes("", "");
		strings[3] = decodeXor("", "");
		strings[4] = decodeXor("",
				"");
	}
	
	private static String decodeXor(String encoded, String key)
	{
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder decoded = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = 0;
		for (char c : encoded.toCharArray())
		{
			decoded.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
		}
		return String.valueOf(decoded);
	}
	
	/**
	 * Hashes the UTF-8 key with MessageDigest, uses the digest as key bytes, and decrypts the
	 * Base64-decoded input; any exception prints its stack trace and yields null, which is then
	 * stored in the table.
	 */
	private static String decodeCipher(String encoded, String key)
	{
		try
		{
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private static String decodeDes(String encoded, String key)
	{
		try
		{
			// DES takes an 8-byte key, so Arrays.copyOf keeps only the first 8 digest bytes;
			// otherwise this works like decodeCipher and also returns null on any failure.
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
