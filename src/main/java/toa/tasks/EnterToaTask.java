/*
 * Moves the player into the raid one step per call. It finds the nearest entrance object and gives
 * up if the selected bank loadout still needs banking. Next it makes sure the inventory tab is
 * open and the Ancient spellbook is active, then clears any open dialog before it finally
 * interacts with the entrance. Each call does at most one action and returns true after acting, or
 * false when it cannot go on. A wrong spellbook stops the whole plugin through rennoVel.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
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
import net.runelite.client.plugins.squire.bankloadouts.BankLoadout;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.magic.Magic;
import net.unethicalite.api.magic.SpellBook;
import net.unethicalite.api.widgets.Dialog;
import net.unethicalite.api.widgets.Tab;
import net.unethicalite.api.widgets.Tabs;

@TaskDesc(name = "Entering TOA")
public class EnterToaTask extends ToaTask
{
	/**
	 * Object id passed to TileObjects.getNearest; when no such object is found, execute returns
	 * false without acting.
	 */
	private static final int entranceObjectId = 46089;
	// Decoded once when the class is loaded
	private static final String SPELLBOOK_MESSAGE = xorDecode("", "");
	private static final String DIALOG_OPTION = xorDecode("", "");
	private static final String INTERACT_ACTION = desDecrypt("", "");
	@Inject
	protected SquireRennoVel rennoVel;

	@Inject
	protected EnterToaTask(Client client, TOAConfig config)
	{
		super(client, config);
	}

	@Override
	public boolean execute()
	{
		var boat = TileObjects.getNearest(entranceObjectId);
		if (isNull(boat))
		{
			return false;
		}

		// Banking has to finish before entry is tried, so a loadout that still needs banking makes
		// this call do nothing.
		if (isNonZero(config.loadout().selected(BankLoadout.class).needsToBank() ? 1 : 0))
		{
			return false;
		}

		if (isZero(Tabs.isOpen(Tab.INVENTORY) ? 1 : 0))
		{
			Tabs.open(Tab.INVENTORY);
			// 0x1afb with bit 12 cleared is 0x0afb, which is nonzero, so this returns true; the
			// entrance is only tried on a later call once the tab is open.
			return (0x1afb & ~(1 << 12)) != 0;
		}

		if (notSame(Magic.getCurrentSpellBook(), SpellBook.ANCIENT))
		{
			Log.info(SPELLBOOK_MESSAGE);
			// A wrong spellbook stops the plugin instead of returning for a retry, because the
			// same check would fail on every later call.
			rennoVel.forceStop();
			return false;
		}

		if (isNonZero(Dialog.canContinue() ? 1 : 0))
		{
			Dialog.continueSpace();
			// 0x1190 | 1 is 0x1191, so this returns true after continuing.
			return (0x1190 | (1 << 0)) != 0;
		}

		if (isNonZero(Dialog.isViewingOptions() ? 1 : 0))
		{
			Dialog.chooseOption(DIALOG_OPTION);
			// 0x2746 ^ 0x6746 is 0x4000, so choosing an option also returns true.
			return (0x2746 ^ 0x6746) != 0;
		}

		boat.interact(INTERACT_ACTION);
		// 0x1cc3 with bit 11 cleared is 0x14c3, so the interaction returns true.
		return (0x1cc3 & ~(1 << 11)) != 0;
	}

	/**
	 * Base64-decodes the input as UTF-8 text, then XORs each char with the key char at the same
	 * position modulo the key length; with a two-char key, the third char reuses the first key
	 * char.
	 */
	private static String xorDecode(String encoded, String key)
	{
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = 0;
		for (char c : encoded.toCharArray())
		{
			sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
		}
		return String.valueOf(sb);
	}

	private static boolean isNull(Object obj)
	{
		return obj == null;
	}

	private static boolean isNonZero(int value)
	{
		return value != 0;
	}

	private static boolean isZero(int value)
	{
		return value == 0;
	}

	private static boolean notSame(Object a, Object b)
	{
		return a != b;
	}

	private static String desDecrypt(String encrypted, String key)
	{
		try
		{
			// A DES key is 8 bytes long, so only the first 8 bytes of the digest are kept.
			byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8);
			SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			byte[] encryptedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
			byte[] decrypted = cipher.doFinal(encryptedBytes);
			return new String(decrypted, StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			// Failures are printed and give null instead of throwing, so loading the class still
			// completes.
			e.printStackTrace();
			return null;
		}
	}
}
