package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Reachable;
import net.unethicalite.api.widgets.Dialog;

public abstract class ObeliskInteractTask extends BaseTask
{
	private static final int regionId = 0x3F7E & ~0x42E;

	protected static final List<Integer> targetObjectIds = List.of(0xB6F6 & ~0xD40, 0xBFF7 & ~0xD40);

	private static final int obeliskObjectId = 0xAFEE & ~0x60;

	private static final int secondaryObjectId = 0x6DAE & ~0x4004;
	private static final int mapRegionId = 0x795A & ~0x400A;

	@Override
	public int getRegionId()
	{
		return regionId;
	}

	@Inject
	protected ObeliskInteractTask(final Client client,
								  final PluginContext ctx,
								  final TOAConfig config)
	{
		super(client, ctx, config);
	}

	@Override
	public boolean isNpcNearby()
	{
		return NPCs.getNearest(strings[1]) == null;
	}

	@Override
	public boolean isBossTargeted()
	{
		if (isInMapRegion(mapRegionId))
		{
			return 1 != 0;
		}
		return TileObjects.getNearest(obeliskObjectId) != null;
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getGearSetup()
	{
		return config.obeliskGear();
	}

	@Override
	protected boolean isNpcInteractable()
	{
		return NPCs.getNearest(strings[0]) == null && NPCs.getNearest(npc ->
		{
			if (npc.getName().contains(strings[8]))
			{
				if (npc.hasAction(strings[9]) ||
					npc.getAnimation() == (0x67DF & ~0x4219))
				{
					return 0 != 1;
				}
			}
			return 1 != 1;
		}) == null;
	}

	@Override
	public boolean interactWithObject()
	{
		var guard = NPCs.getNearest(strings[2]);
		// The NPC cannot be reached, so the nearby object is used instead
		if (!Reachable.isInteractable(guard))
		{
			var target =
				TileObjects.getNearest(strings[3]);

			if (target == null)
			{
				return 1 != 1;
			}

			target.interact(strings[4]);

			return 1 != 0;
		}

		if (Dialog.canContinue())
		{
			Dialog.continueSpace();
			return 1 != 0;
		}

		if (guard.hasAction(strings[5]))
		{
			guard.interact(strings[6]);
			return 1 != 0;
		}
		else
		{
			guard.interact(strings[7]);
			return 1 != 0;
		}
	}

	private static final String[] strings = new String[] {
		cipherDecode("", ""),
		desDecode("", ""),
		xorDecode("", ""),
		xorDecode("", ""),
		xorDecode("", ""),
		cipherDecode("", ""),
		cipherDecode("", ""),
		desDecode("", ""),
		xorDecode("", ""),
		desDecode("", ""),
	};

	private static String xorDecode(String encoded, String key) {
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder result = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = 0;
		for (char c : encoded.toCharArray()) {
			result.append((char)(c ^ keyChars[keyIndex++ % keyChars.length]));
		}
		return String.valueOf(result);
	}

	private static String desDecode(String encoded, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String cipherDecode(String encoded, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
