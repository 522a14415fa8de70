/*
 * Runs a blocking, priority-5000 task that tops up raid supplies from an inventory item, in a
 * fixed order of items. The ItemCountTracker holds how many of each ToaItem are still wanted and
 * whether an item can be taken directly. When its counts are empty, the trigger item gets action
 * entry 1 and the call ends. Smelling salts are tried before the region check; the rest are tried
 * only outside regions, after possibly using the cheapest matching item when the inventory is
 * full. The static string table supplies item names and actions.
 */
package rennovel.tasks;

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

@TaskDesc(name = "Withdrawing supplies", priority = 5000, blocking = true)
public class WithdrawSuppliesTask extends BaseTOATask
{
	/**
	 * Shared tracker of wanted counts per ToaItem; tryWithdraw reads it and calls takeItem when
	 * canTakeItem allows.
	 */
	private final ItemCountTracker context;
	
	private static String[] strings;
	
	static
	{
		loadStrings();
	}
	
	@Inject
	protected WithdrawSuppliesTask(Client client, ItemCountTracker context)
	{
		super(client);
		this.context = context;
	}
	
	@Override
	public boolean run()
	{
		// Nothing happens unless the item named by entry 0 is in the inventory; the same object is
		// reused for actions 1 and 2.
		Item trigger = Inventory.getFirst(strings[0]);
		if (d(trigger))
		{
			return false;
		}

		// An empty count map is handled before any withdrawal: action entry 1 on the trigger, then
		// true.
		if (context.getItemCounts().isEmpty())
		{
			trigger.interact(strings[1]);
			return true;
		}
		
		// Salts come first and are not gated by isOutsideRegions, so they can be withdrawn where
		// the other items cannot.
		if (tryWithdraw(ToaItem.SMELLING_SALTS))
		{
			return true;
		}
		
		// Must stay below the smelling salts check
		if (!isOutsideRegions())
		{
			return false;
		}
		
		// When the inventory is full and holds no liquid adrenaline, the cheapest item whose
		// lower-cased name contains entry 5, 6 or 7 is used.
		if (Inventory.isFull() && !Inventory.contains(x -> ToaItem.LIQUID_ADRENALINE.matches(x.getId())))
		{
			useCheapestItemMatching(x ->
					x.getName().toLowerCase().contains(strings[5])
							|| x.getName().toLowerCase().contains(strings[6])
							|| x.getName().toLowerCase().contains(strings[7]));
		}
		
		// isOutsideRegions was already true to reach here; with more than one free slot and any
		// prayer active, action entry 2 is used on the trigger, and the call still goes on to the
		// withdrawals below.
		if (isOutsideRegions() && Inventory.getFreeSlots() > 1 && Prayers.anyActive())
		{
			trigger.interact(strings[2]);
		}
		
		// The remaining items are tried in priority order, and the first one that acts returns
		// true, so later items wait for another call.
		if (tryWithdraw(ToaItem.LIQUID_ADRENALINE))
		{
			return true;
		}
		
		if (tryWithdraw(ToaItem.AMBROSIA))
		{
			return true;
		}
		
		if (tryWithdraw(ToaItem.NECTAR))
		{
			return true;
		}
		
		if (tryWithdraw(ToaItem.SILK_DRESSING))
		{
			return true;
		}
		
		if (tryWithdraw(ToaItem.TEARS_OF_ELIDINIS))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true when it acted on item, either by takeItem on the tracker or by action entry 4
	 * on the entry-3 item. It returns false when that item is absent, no more of item is wanted,
	 * one is already held, the inventory is full or the special varp is above zero. Example: with
	 * a count of 2 for nectar and no nectar held, a full inventory still returns false.
	 */
	private boolean tryWithdraw(ToaItem item)
	{
		Item trigger = Inventory.getFirst(strings[3]);
		if (d(trigger))
		{
			return false;
		}
		
		// Does not need more?
		if (context.getItemCounts().getOrDefault(item, 0) <= 0)
		{
			return false;
		}
		
		// Got something?
		if (!d(Inventory.getFirst(x -> item.getItemIds().contains(x.getId()))))
		{
			return false;
		}
		
		if (Inventory.isFull())
		{
			return false;
		}
		
		if (this.getSpecialVarp() > 0)
		{
			return false;
		}
		
		// When the tracker allows taking directly, that replaces the interaction below.
		if (context.canTakeItem())
		{
			context.takeItem(item);
			return true;
		}
		
		trigger.interact(strings[4]);
		return true;
	}
	
	private static boolean d(Object obj)
	{
		return obj == null;
	}
	
	/**
	 * Eight entries: run uses 0, 1, 2, 5, 6 and 7, and tryWithdraw uses 3 and 4, so this order
	 * must match those indexes.
	 */
	private static void loadStrings()
	{
		strings = new String[8];
		strings[0] = decodeCipher("", "");
		strings[1] = decodeXor("", "");
		strings[2] = decodeXor("", "");
		strings[3] = decodeDes("", "");
		strings[4] = decodeXor("", "");
		strings[5] = decodeCipher("", "");
		strings[6] = decodeXor("", "");
		strings[7] = decodeDes("", "");
	}
	
	/**
	 * Each char of the Base64-decoded text is XORed with key[i % key length], cycling the key;
	 * with a 3-char key, positions 0, 3 and 6 all use key char 0.
	 */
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
	 * Key bytes are the digest of the UTF-8 key; on failure the stack trace is printed and null is
	 * returned, which becomes the table entry.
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
			// Arrays.copyOf keeps the first 8 digest bytes, the key size DES takes.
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
