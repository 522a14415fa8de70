package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.api.TileObject;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.game.Vars;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Grabbing Pickaxe", priority = 100, blocking = true)
public class PickaxeGrabTask extends InteractionTask
{
	private static String[] strings;

	static
	{
		strings = new String[8];
		strings[0] = decryptDes("", "");
		strings[1] = decryptDes("", "");
		strings[2] = decryptBlowfish("MayuTtUEAZ4=", "zIScT");
		strings[3] = decryptBlowfish("gyiQAkRgMeYshFAMm5iEBQ==", "XoegH");
		strings[4] = decryptDes("", "");
		strings[5] = decryptDes("", "");
		strings[6] = decryptDes("", "");
		strings[7] = decryptDes("", "");
	}

	@Inject
	protected PickaxeGrabTask(Client client, TaskContext taskContext, TOAConfig config)
	{
		super(client, taskContext, config);
	}

	@Override
	public boolean grabPickaxe()
	{
		if (Vars.getBit(14440) == 0)
		{
			return false;
		}

		TileObject pick = TileObjects.getNearest(o -> o.getId() == 45468 && Reachable.isInteractable(o));

		if (pick == null)
		{
			return false;
		}

		if (Inventory.isFull())
		{
			boolean run1 = false;
			List<Item> firstGroup = Inventory.getAll(i ->
					i.hasAction(action -> strings[6].equals(action))
							&& i.hasAction(action -> strings[7].equals(action)));

			if (!firstGroup.isEmpty())
			{
				for (int i = 0; i < Math.min(3, firstGroup.size()); i++)
				{
					firstGroup.get(i).interact(strings[0]);
					run1 = true;
					Log.info(strings[1], firstGroup.get(i).getName());
				}
			}
			if (run1)
			{
				return true;
			}

			List<Item> secondGroup = Inventory.getAll(i ->
					i.hasAction(action -> strings[4].equals(action))
							&& i.hasAction(action -> strings[5].equals(action)));

			if (!secondGroup.isEmpty())
			{
				for (int i = 0; i < Math.min(3, secondGroup.size()); i++)
				{
					secondGroup.get(i).interact(strings[2]);
				}
				return true;
			}
		}

		pick.interact(strings[3]);
		return true;
	}

	/**
	 * Decrypts a Base64 DES string, keyed by the first 8 bytes of the MD5 of the key.
	 */
	private static String decryptDes(String encodedString, String key)
	{
		try
		{
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
					.digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(encodedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decrypts a Base64 Blowfish string, keyed by the MD5 of the key.
	 */
	private static String decryptBlowfish(String encodedString, String key)
	{
		try
		{
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
					.digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(encodedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
