package toa.tasks;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Reachable;

@Singleton
@TaskDesc(name = "Attacking melee scarab", priority = 16, blocking = true)
public class MeleeScarabTask extends RaidStrategy
{
	// Strings are kept encoded and decoded once when the class loads
	private static String[] strings;

	static
	{
		strings = new String[4];
		strings[0] = xorDecode("", "");
		strings[1] = decrypt("", "");
		strings[2] = decrypt("", "");
		strings[3] = decrypt("", "");
	}

	@Inject
	protected MeleeScarabTask(Client client, PluginContext pluginContext, TOAConfig config)
	{
		super(client, pluginContext, config, null);
	}

	private boolean usingMeleeSetup;

	@Override
	protected boolean isReadyToAct()
	{
		final var nearestScarab = NPCs.getNearest(npc ->
				List.of(strings[2], strings[3]).contains(npc.getName()) && !npc.isDead());
		if (isNull(nearestScarab))
		{
			return false;
		}

		usingMeleeSetup = nearestScarab.getName().equals(strings[0]);

		// An unreachable scarab is only attacked when the setup holds item 27275
		if (isZero(Reachable.isInteractable(nearestScarab) ? 1 : 0))
		{
			boolean ranged = false;
			for (final var id : pluginContext.getSelectedIds(getGearSetup()))
			{
				if (isEqual(id, 27275))
				{
					ranged = true;
				}
			}

			if (isZero(ranged ? 1 : 0))
			{
				return false;
			}
		}

		final var player = Players.getLocal();
		final var interactingWith = player.getInteracting();
		if (isNotNull(interactingWith) && isNonZero((interactingWith.equals(nearestScarab) ? 1 : 0)))
		{
			// Already interacting with the scarab
			return true;
		}

		
		final var graphicTiles = getGraphicsTiles();
		final var playerLocation = player.getWorldLocation();

		// With tiles present, wait while standing on one of them or while
		// out of melee distance.
		if ((isZero(graphicTiles.isEmpty() ? 1 : 0)) && (!isZero(graphicTiles.contains(playerLocation) ? 1 : 0) || isZero(nearestScarab.getWorldArea().isInMeleeDistance(playerLocation) ? 1 : 0)))
		{
			return true;
		}

		equipGear();// Attack the scarab
		nearestScarab.interact(strings[1]);

		return true;
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getGearSetup()
	{
		return usingMeleeSetup ? config.kephriMelee() : config.kephriRanger();
	}

	private static String decrypt(String encoded, String key)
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

	private static String xorDecode(String encoded, String key)
	{
		encoded = new String(Base64.getDecoder()
				.decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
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

	private static boolean isNull(Object o)
	{
		return o == null;
	}

	private static boolean isNotNull(Object o)
	{
		return o != null;
	}

	private static boolean isZero(int i)
	{
		return i == 0;
	}

	private static boolean isNonZero(int i)
	{
		return i != 0;
	}

	private static boolean isEqual(int i, int i1)
	{
		return i == i1;
	}
}
