package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Comparator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.val;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.TileItems;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.game.Prices;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Going to final phase", priority = 1_000, blocking = true)
public class FinalPhaseTask extends WardenTask
{
	private static final int requiredBossId;
	private static final int targetAnimationId;

	private static String[] strings;
	private static int[] constants;

	static
	{
		initConstants();
		initStrings();
		requiredBossId = constants[2];
		targetAnimationId = constants[0];
	}


	@Override
	public boolean execute()
	{
		final NPC warden = findWarden();
		if (isNotNull(warden) && intNotEquals(warden.getAnimation(), targetAnimationId))
		{
			return constants[1] != 0;
		}

		if (intNotEquals(getVarpValue(), requiredBossId))
		{
			return constants[1] != 0;
		}

		val currentHp = Combat.getCurrentHealth();
		if (isLessThan(currentHp, constants[3]) && isNonZero(hasNectar() ? 1 : 0))
		{
			return constants[4] != 0;
		}

		if (isNonZero(Inventory.isFull() ? 1 : 0))
		{
			return constants[1] != 0;
		}

		// Untradable items rank above any priced item
		val item = TileItems.getAll().stream().filter(Reachable::isInteractable)
			.max(Comparator.comparingInt(i -> !isNonZero(i.isTradable() ? 1 : 0) ? constants[5] : Prices
				.getItemPrice(i.getId())))
			.orElse(null);

		if (isNull(item))
		{
			return constants[1] != 0;
		}

		item.interact(strings[constants[1]]);
		return constants[4] != 0;
	}

	private static boolean isNull(Object value)
	{
		return value == null;
	}

	@Inject
	protected FinalPhaseTask(Client client, PluginContext ctx, TOAConfig config)
	{
		super(client, ctx, config);
	}

	private static boolean intNotEquals(int n, int n2)
	{
		return n != n2;
	}

	private static boolean isLessThan(int n, int n2)
	{
		return n < n2;
	}

	private static void initConstants()
	{
		constants = new int[7];
		constants[0] = ~0x4841 & 0x6DFF;
		constants[1] = (0xD ^ 0x21 ^ (0x92 ^ 0x88)) & (0x20 ^ 0x7C ^ (0x5F ^ 0x35) ^ -" ".length());
		constants[2] = ~0x200 & 0x2FEB;
		constants[3] = 0xCC ^ 0x88 ^ (0x6A ^ 0x19);
		constants[4] = " ".length();
		constants[5] = -" ".length() & (~0 & 0x7FFFFFFF);
		constants[6] = "  ".length();
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getGearSetup()
	{
		return null;
	}

	private static void initStrings()
	{
		strings = new String[constants[4]];
		strings[constants[1]] = decryptString("qvxSK3YXGtw=", "jHiRY");
	}

	private static boolean isNonZero(int n)
	{
		return n != 0;
	}

	private static boolean isNotNull(Object value)
	{
		return value != null;
	}

	// Base64 Blowfish text, keyed by the MD5 digest of the passphrase
	private static String decryptString(String encodedText, String encodedKey)
	{
		try
		{
			final MessageDigest md5 = MessageDigest.getInstance("MD5");
			final byte[] digest = md5.digest(encodedKey.getBytes(StandardCharsets.UTF_8));
			final SecretKeySpec secretKeySpec = new SecretKeySpec(digest, "Blowfish");
			final Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(constants[6], secretKeySpec);
			return new String(
					cipher.doFinal(Base64.getDecoder().decode(encodedText.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
}
