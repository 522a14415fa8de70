package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Comparator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.TileItem;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.TileItems;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.game.Prices;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Going to final phase", priority = 1000, blocking = true)
public class FinalPhaseTask extends BaseWardenTask
{
	@Inject
	protected FinalPhaseTask(Client client, TaskContext ctx, TOAConfig config)
	{
		super(client, ctx, config);
	}

	private static final int idleAnimationId = 9662;

	private static final int Max3rdHpThreshold = 11755;

	@Override
	public boolean execute()
	{
		final String action = lookupStrings[0];
		NPC warden = findWarden();
		if (warden != null && warden.getAnimation() != idleAnimationId)
		{
			return false;
		}

		if (getWardenState() != Max3rdHpThreshold)
		{
			return false;
		}

		int hp = Combat.getCurrentHealth();
		int minimum = 55;
		if (hp < minimum && hasFood())
		{
			return true;
		}

		if (Inventory.isFull())
		{
			return false;
		}

		// untradable items rank highest, tradable ones by price
		TileItem loot = TileItems.getAll().stream()
			.filter(Reachable::isInteractable)
			.max(Comparator.comparingInt(i -> i.isTradable() ? Prices.getItemPrice(i.getId()) : Integer.MAX_VALUE))
			.orElse(null);

		if (loot == null)
			return false;
		loot.interact(action);
		return true;
	}

	private static int[] constants;

	private static String[] lookupStrings;

	static
	{
		initConstants15();
		initStrings();
	}

	private static void initConstants15()
	{
		constants = new int[7];
		constants[0] = 9662;
		constants[1] = 0;
		constants[2] = 11755;
		constants[3] = 55;
		constants[4] = " ".length();
		constants[5] = Integer.MAX_VALUE;
		constants[6] = "  ".length();
	}

	private static void initStrings()
	{
		lookupStrings = new String[constants[4]];
		lookupStrings[constants[1]] = decrypt("LJkY1shDuGE=", "Hbtyw");
	}

	private static String decrypt(String encryptedString, String key)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] thedigest = md.digest(key.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec skc = new SecretKeySpec(thedigest, "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, skc);
			byte[] decryptedtext = cipher.doFinal(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8)));
			return new String(decryptedtext, StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getStorageBox()
	{
		return null;
	}
}
