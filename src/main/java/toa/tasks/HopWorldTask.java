/*
 * Hops to another world once the selected bank loadout reports that banking is needed, and
 * otherwise only records the current world. execute runs a chain of guards (hopping disabled, not
 * logged in, certain widgets visible, bank open) that each return false. Past those guards it
 * picks a target with pickWorld, opens the world hopper if it is closed and hops on a later call.
 * lastWorld is the shared state: it is set while no banking is needed and again just before a hop,
 * so a later call that sees a different current world stops hopping.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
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
public class HopWorldTask extends ConfiguredToaTask {

	@Inject
	protected HopWorldTask(Client client, TOAConfig config) {
		super(client, config);
	}

	/**
	 * Null until a call reaches the loadout check; after that it holds the world seen while no
	 * banking was needed, or the world left by the last hop.
	 */
	private World lastWorld;

	private static String[] strings;
	private static int[] ints;

	private static void initStrings() {
		// The indexes used below are 0, 1, 2, 3, 4, 5 and 6, so each of the 7 slots is filled
		// once.
		strings = new String[ints[11]];
		strings[ints[0]] = decryptDes("", "");
		strings[ints[4]] = decodeXor("", "");
		strings[ints[5]] = decryptDes("", "");
		strings[ints[2]] = decryptBlank("", "");
		strings[ints[6]] = decodeXor("", "");
		strings[ints[8]] = decodeXor("", "");
		strings[ints[9]] = decodeXor("", "");

	}

	private static void initInts() {
		ints = new int[13];
		ints[0] = 0;
		ints[1] = 602;
		ints[2] = 3;
		ints[3] = 50593856;
		ints[4] = 1;
		ints[5] = 2;
		ints[6] = 4;
		ints[7] = 40;
		ints[8] = 5;
		ints[9] = 6;
		ints[10] = 600;
		ints[11] = 7;
		ints[12] = 8;
	}

	static {
		// initStrings reads ints for its array size and slot indexes, so calling it first would
		// throw a NullPointerException.
		initInts();
		initStrings();
	}

	@Override
	public boolean execute() {
		if (isTrue(config.disableHopping())) {
			// ints[0] is 0, so every guard exit returns false, while paths that act on hopping
			// return ints[4], which is 1 (true).
			return ints[0] != 0;
		}

		if (isNotSame(Game.getState(), GameState.LOGGED_IN)) {
			return ints[0] != 0;
		}
		if (isTrue(Widgets.isVisible(Widgets.get(602, 3)))
			|| isTrue(Widgets.isVisible(ClientAccess.getWidget(50593856)))) {
			return ints[0] != 0;
		}
		if (isTrue(Bank.isOpen())) {
			return ints[0] != 0;
		}

		// Remembering the world here lets the check below see that a hop already happened once
		// banking becomes needed.
		if (isFalse(config.loadout().selected(BankLoadout.class).needsToBank())) {
			lastWorld = Worlds.getCurrentWorld();
			return ints[0] != 0;
		}

		Log.info(strings[ints[0]]);

		World currentWorld = Worlds.getCurrentWorld();
		if (isNull(currentWorld)) {
			Log.info(strings[ints[4]]);
			return ints[4] != 0;
		}
		// the world already changed since the last remembered one, so no further hop is needed
		if (isNotNull(lastWorld) && lastWorld.getId() != currentWorld.getId()) {
			Log.info(strings[ints[5]]);
			return ints[0] != 0;
		}
		World world = pickWorld(currentWorld);

		if (isNull(world)) {
			Log.info(strings[ints[2]]);
			return ints[4] != 0;
		}
		// Opening the hopper takes up this whole call; the hop happens on a later call, after
		// sleep(40) from ints[7].
		if (isFalse(Worlds.isHopperOpen())) {
			Log.info(strings[ints[6]]);
			Worlds.openHopper();
			return ints[4] != 0;
		} else {
			sleep(ints[7]);
		}
		// The next call then sees a current world that differs from lastWorld and returns false.
		lastWorld = currentWorld;
		Worlds.hopTo(world);
		Log.info(strings[ints[8]]);
		return ints[4] != 0;
	}

	// uses the configured world list if set, otherwise falls back to ever looser filters
	private World pickWorld(World current) {
		// A non-empty setting limits picks to listed ids other than the current one, compared as
		// text after splitting on strings[6]; if only the current world is listed, the result is
		// null.
		String worlds = config.worldsHopping();
		if (isFalse(worlds.isEmpty())) {
			final String[] worldArr = worlds.split(strings[ints[9]]);
			return Worlds.getRandom(w -> w.getId() != current.getId() && (Stream.of(worldArr).anyMatch(s -> String.valueOf(w.getId()).equals(s))));
		} else {
			// First pass: normal members worlds in the same location with fewer than 600 players
			// (ints[10]); the second drops the player limit, the third keeps only normality, and
			// null can still result.
			var world = Worlds.getRandom(w -> {
				return w.getId() != current.getId()
					&& w.isNormal()
					&& w.isMembers()
					&& Objects.equals(w.getLocation(), current.getLocation())
					&& isLessThan(w.getPlayerCount(), ints[10]);
			});

			if (isNull(world)) {
				world = Worlds.getRandom(w -> {
					return w.getId() != current.getId()
						&& w.isNormal()
						&& w.isMembers()
						&& Objects.equals(w.getLocation(), current.getLocation());
				});

				if (isNull(world)) {
					world = Worlds.getRandom(w -> {
						return w.getId() != current.getId()
							&& w.isNormal();
					});
				}

				return world;
			} else {
				return world;
			}
		}
	}

	private static boolean isFalse(boolean bl) {
		return !bl;
	}

	private static boolean isTrue(boolean bl) {
		return bl;
	}

	private static boolean isNull(Object object) {
		return null == object;
	}

	private static boolean isNotNull(Object object) {
		return null != object;
	}

	private static boolean isLessThan(int n, int n2) {
		return n < n2;
	}

	private static boolean isNotSame(Object object, Object object2) {
		return object != object2;
	}

	/**
	 * Base64-decodes the text and DES-decrypts it with the first 8 bytes (ints[12]) of a digest of
	 * the key string; mode ints[5] is 2, Cipher.DECRYPT_MODE. Any exception prints a stack trace
	 * and returns null.
	 */
	private static String decryptDes(String strToDecrypt, String decryptionK1) {
		try {
			SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(decryptionK1.getBytes(StandardCharsets.UTF_8)), ints[12]), "DES");
			var cipher = Cipher.getInstance("DES");
			cipher.init(ints[5], key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same steps as decryptDes, but the whole digest is used as the key.
	 */
	private static String decryptBlank(String strToDecrypt, String decryptionK1) {
		try {
			SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(decryptionK1.getBytes(StandardCharsets.UTF_8)), "");
			var cipher = Cipher.getInstance("");
			cipher.init(ints[5], key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Base64-decodes the input, then XORs each char with the key's chars in turn; with a 2-char
	 * key, chars 0, 1, 2 use key chars 0, 1, 0.
	 */
	private static String decodeXor(String encoded, String key) {
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

		var builder = new StringBuilder();
		int keyIndex = 0;
		for (char c : encoded.toCharArray()) {
			char k = key.toCharArray()[keyIndex % key.length()];
			var decrypted = (char) (c ^ k);
			builder.append(decrypted);
			keyIndex++;
		}

		return String.valueOf(builder);
	}

}
