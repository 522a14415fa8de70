package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.Point;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.game.Gear;

@TaskDesc(name = "Attacking Zebak", priority = 10)
public class AttackZebakTask extends AbstractBossTask {

	// constants
	private static int[] constants;
	private static String[] strings;
	private static final Point anchorPoint;

	static {
		initConstants22();
		initStrings17();
		anchorPoint = new Point(constants[2], constants[3]);
	}

	@Inject
	protected AttackZebakTask(Client client, PluginContext pluginContext, TOAConfig config) {
		super(client, pluginContext, config);
	}

	@Override
	public boolean performAttack() {
		var zebak = getNearestBoss();
		if (isNull32(zebak))
			return toBoolean(constants[0]);

		// already interacting with the swap gear equipped
		var player = Players.getLocal();
		var isEquipped = Gear.isEquipped(Gear.matching(config.gearSwapZebak()));
		if (isNotNull22(player.getInteracting()) && isNonZero34(isEquipped ? 1 : 0))
			return toBoolean(constants[0]);

		// skip when out of range, far from the anchor and not in the attack phase
		var anchor = toWorldPoint(anchorPoint);
		var distance = player.distanceTo(anchor);
		if (!(isZero18(isInAttackRange(zebak, constants[1] != 0) ? 1 : 0) &&
				isGreater4(distance, getAttackRange()) &&
				isNotSame3(getPhase(), AttackStyle.ATTACK))) {
			zebak.interact(strings[constants[0]]);
			return toBoolean((constants[1]));
		}

		return toBoolean(constants[0]);
	}

	private static boolean toBoolean(int i) {
		return i != 0;
	}

	private static boolean isZero18(int i) {
		return i == 0;
	}

	private static boolean isGreater4(int i, int sh) {
		return i > sh;
	}

	private static boolean isNotSame3(Object obj1, Object obj2) {
		return obj1 != obj2;
	}

	private static boolean isNull32(Object o) {
		return o == null;
	}

	private static boolean isNonZero34(int i) {
		return i != 0;
	}

	private static boolean isNotNull22(Object o) {
		return o != null;
	}

	private static String decrypt(String encrypted, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
					.digest(key.getBytes(StandardCharsets.UTF_8)), constants[4]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(constants[5], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void initStrings17() {
		strings = new String[constants[1]];
		strings[constants[0]] = decrypt("Ta6SZD+4NUM=", "pBODQ");
	}

	private static void initConstants22() {
		constants = new int[6];
		constants[0] = 0;
		constants[1] = 1;
		constants[2] = 21;
		constants[3] = 32;
		constants[4] = 8;
		constants[5] = 2;
	}
}
