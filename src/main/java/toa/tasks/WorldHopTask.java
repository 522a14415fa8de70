/*
 * Hops to another world once the selected bank loadout needs banking, doing one step per call.
 * execute returns false early while hopping is disabled, the client is not logged in, either of
 * two widgets is visible or the bank is open. While no banking is needed, it only records the
 * current world in lastWorld. Once banking is needed, it picks a target through pickWorld, opens
 * the world hopper if it is closed, and then hops. lastWorld stays on the instance between calls,
 * and that is what blocks a second hop after the first one lands.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Objects;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.GameState;
import net.runelite.api.World;
import net.runelite.client.plugins.squire.bankloadouts.BankLoadout;
import net.unethicalite.api.game.Game;
import net.unethicalite.api.game.Worlds;
import net.unethicalite.api.items.Bank;
import net.unethicalite.api.widgets.Widgets;

@TaskDesc(name = "Hopping to different world", priority = 1000, blocking = true, register = true)
public class WorldHopTask extends ToaTask
{
	// Decoded once when the class is loaded
	private static final String HOP_MESSAGE = xorDecode("", "");
	private static final String NO_CURRENT_WORLD_MESSAGE = xorDecode("", "");
	private static final String ALREADY_HOPPED_MESSAGE = desDecrypt("", "");
	private static final String NO_WORLD_FOUND_MESSAGE = xorDecode("", "");
	private static final String OPEN_HOPPER_MESSAGE = desDecrypt("", "");
	private static final String HOPPED_MESSAGE = desDecrypt("", "");
	private static final String WORLD_SEPARATOR = desDecrypt("", "");

	/**
	 * Holds the world seen on the last call that needed no banking, or the world left by the last
	 * hop; null until one of these happens.
	 */
	private World lastWorld;

	@Inject
	protected WorldHopTask(Client client, TOAConfig config)
	{
		super(client, config);
	}

	@Override
	public boolean execute()
	{
		if (isNonZero(config.disableHopping() ? 1 : 0))
		{
			return false;
		}

		if (notSame(Game.getState(), GameState.LOGGED_IN))
		{
			return false;
		}

		if (isNonZero(Widgets.isVisible(Widgets.get(602, 3)) ? 1 : 0))
		{
			return false;
		}

		// Packed widget id (group 772, child 64)
		if (isNonZero(Widgets.isVisible(client.getWidget(50593856)) ? 1 : 0))
		{
			return false;
		}

		if (isNonZero(Bank.isOpen() ? 1 : 0))
		{
			return false;
		}

		if (isZero(config.loadout().selected(BankLoadout.class).needsToBank() ? 1 : 0))
		{
			// Refreshing this on each idle call keeps the comparison below tied to the world the
			// player was in just before banking became needed.
			lastWorld = Worlds.getCurrentWorld();
			return false;
		}

		Log.info(HOP_MESSAGE);

		var currWorld = Worlds.getCurrentWorld();
		if (isNull(currWorld))
		{
			Log.info(NO_CURRENT_WORLD_MESSAGE);
			// The sum is 52331 + 23210 - 2285 + 34004 = 107260, so this returns true.
			return ((0xd6d5 ^ 0x1abe) + (0x5069 ^ 0xac3) - (35965 ^ 0x8490) + (25558 ^ 0xe702)) != 0;
		}

		// After hopTo, lastWorld holds the old world. Later calls in the new world stop here and
		// return false until a call with no banking need resets lastWorld.
		if (isNotNull(lastWorld) && isNotEqual(currWorld.getId(), lastWorld.getId()))
		{
			Log.info(ALREADY_HOPPED_MESSAGE);
			return false;
		}

		var world = pickWorld(currWorld);

		if (isNull(world))
		{
			Log.info(NO_WORLD_FOUND_MESSAGE);
			// The sum is 15466 + 55035 - 125585 = -55084, which is nonzero, so this returns true.
			return ((0x3c6a & ~(1 << 7)) + (0xd6fb & ~(1 << 11)) - (69322 ^ 0xe45b)) != 0;
		}

		if (isZero(Worlds.isHopperOpen() ? 1 : 0))
		{
			Log.info(OPEN_HOPPER_MESSAGE);
			Worlds.openHopper();
			// The sum is 8242 + 19217 - 1902 = 25557, so this returns true; the hop itself waits
			// for a later call once the hopper is open.
			return ((0xa60 ^ 0x2a52) + (0x6e92 ^ 0x2583) - (2165 ^ 0xf1b)) != 0;
		}

		sleep(40);

		// Stored before hopTo so the next call, made from the new world, sees differing ids.
		lastWorld = currWorld;
		Worlds.hopTo(world);
		Log.info(HOPPED_MESSAGE);

		// The sum is 58688 + 2982 - 39627 + 7398 = 29441, so a completed hop returns true.
		return ((0xb62a ^ 0x536a) + (0x1cac ^ 0x170a) - (58999 ^ 0x7cbc) + (52985 ^ 0xd21f)) != 0;
	}

	/**
	 * Returns a random world other than currWorld, or null when none fits. A non-empty configured
	 * list limits the choice to listed ids. An entry must equal the id's decimal text exactly, so
	 * world 330 matches "330" but not " 330".
	 */
	private World pickWorld(final World currWorld)
	{
		String worldList = config.worldsHopping();
		if (isZero(worldList.isEmpty() ? 1 : 0))
		{
			final String[] worlds = worldList.split(WORLD_SEPARATOR);
			// Worlds outside the list are never chosen, even when no listed world is available; in
			// that case the result is null.
			return Worlds.getRandom(world -> isNotEqual(world.getId(), currWorld.getId())
					&& isNonZero(Stream.of(worlds).anyMatch(w -> String.valueOf(world.getId()).equals(w)) ? 1 : 0));
		}

		// Prefer a members world in the same location with fewer than 600 players, then relax the filters
		var world = Worlds.getRandom(w -> isNotEqual(w.getId(), currWorld.getId()) && isNonZero(w.isNormal() ? 1 : 0)
				&& isNonZero(w.isMembers() ? 1 : 0)
				&& isNonZero(Objects.equals(w.getLocation(), currWorld.getLocation()) ? 1 : 0)
				&& isLessThan(w.getPlayerCount(), 600));
		// Each fallback drops filters. It first drops the under-600 player count, then the members
		// and same-location checks, which leaves any normal world other than the current one.
		if (isNull(world))
		{
			world = Worlds.getRandom(w -> isNotEqual(w.getId(), currWorld.getId()) && isNonZero(w.isNormal() ? 1 : 0)
					&& isNonZero(w.isMembers() ? 1 : 0)
					&& isNonZero(Objects.equals(w.getLocation(), currWorld.getLocation()) ? 1 : 0));
			if (isNull(world))
			{
				world = Worlds.getRandom(w -> isNotEqual(w.getId(), currWorld.getId()) && isNonZero(w.isNormal() ? 1 : 0));
			}
		}
		return world;
	}

	private static boolean isNotEqual(int a, int b)
	{
		return a != b;
	}

	private static boolean isNonZero(int value)
	{
		return value != 0;
	}

	private static boolean isNull(Object obj)
	{
		return obj == null;
	}

	private static boolean isNotNull(Object obj)
	{
		return obj != null;
	}

	private static boolean isZero(int value)
	{
		return value == 0;
	}

	private static boolean notSame(Object a, Object b)
	{
		return a != b;
	}

	private static boolean isLessThan(int a, int b)
	{
		return a < b;
	}

	private static String xorDecode(String encoded, String key)
	{
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] keyChars = key.toCharArray();
		// 4125 is 0x101d, so this XOR gives 0 and the key starts at its first char.
		int keyIndex = (4125 ^ 0x101d);
		for (char c : encoded.toCharArray())
		{
			sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
		}
		return String.valueOf(sb);
	}

	private static String desDecrypt(String encrypted, String key)
	{
		try
		{
			// Unlike EnterToaTask's copy, this uses the whole digest as the key bytes.
			byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			byte[] encryptedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
			byte[] decrypted = cipher.doFinal(encryptedBytes);
			return new String(decrypted, StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			// Failures print the stack trace and give null, so the static message fields can end
			// up null.
			e.printStackTrace();
			return null;
		}
	}
}
