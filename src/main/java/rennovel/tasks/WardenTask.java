package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.TileObject;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Reachable;

public abstract class WardenTask extends BaseTask {
	
	private static String[] strings;
	protected static final int BASE_VALUE;
	protected final TaskServices state;
	private static int[] ints;
	
	static {
		rennovel.tasks.WardenTask.initInts();
		rennovel.tasks.WardenTask.initStrings();
		BASE_VALUE = ints[0];
	}
	
	@Override
	public int getTickDelay() {
		return ints[0];
	}
	
	@Override
	public boolean interactWithNearest() {
		String[] ss = new String[ints[2]];
		ss[ints[1]] = strings[ints[3]];
		TileObject nearest = TileObjects.getNearest(ss);
		if (rennovel.tasks.WardenTask.isNotNull(nearest) && !rennovel.tasks.WardenTask.isZero(
				(Reachable.isInteractable(nearest) ? 1 : 0))) {
			nearest.interact(strings[ints[4]]);
			return ints[2] != 0;
		}
		return ints[1] != 0;
	}
	
	public abstract int getCurrentPhase();
	
	private static boolean isEqual(int i, int i1) {
		return i == i1;
	}
	
	private static void initStrings() {
		strings = new String[ints[8]];
		strings[ints[1]] = aesDecrypt("", "");
		strings[ints[2]] = xorDecode("", "");
		strings[ints[3]] = xorDecode("", "");
		strings[ints[4]] = aesDecrypt("", "");
		strings[ints[6]] = aesDecrypt("", "");
		strings[ints[7]] = xorDecode("", "");
	}
	
	@Override
	public boolean isDone() {
		int i;
		if (rennovel.tasks.WardenTask.isZero(shouldWait() ? 1 : 0)) {
			i = ints[2];
			"".length();
			if (-" ".length() >= 0) {
				return ((0x21 ^ 0x3B ^ (0xAC ^ 0x85)) & (0x6F ^ 0x4F ^ (0 ^ 0x13) ^ -" ".length()) & 1) != 0;
			}
		} else {
			i = ints[1];
		}
		return (i & 1) != 0;
	}
	
	private static boolean isNotNull(Object o) {
		return o != null;
	}
	
	private static boolean isGreater(int i, int i1) {
		return i > i1;
	}
	
	private static void initInts() {
		ints = new int[9];
		ints[0] = -(~0x3D15 & 0x7DB7) & (~0x804 & 0x7FF7);
		ints[1] = (0x23 ^ 3) & ~(0x39 ^ 0x19);
		ints[2] = " ".length();
		ints[3] = "  ".length();
		ints[4] = "   ".length();
		ints[5] = -(~0x20D6 & 0x26D7) & (~0x40 & 0xB757);
		ints[6] = 0x6D ^ 0x2F ^ (0xCA ^ 0x8C);
		ints[7] = 30 + 33 - -104 + 1 ^ 44 + 172 - 104 + 61;
		ints[8] = 0xE ^ 8;
	}
	
	protected WardenTask(final Client client,
						 final TaskContext ctx,
						 final TOAConfig config,
						 final TaskServices state) {
		super(client, ctx, config);
		this.state = state;
	}
	
	@Override
	public boolean runStep() {
		TileObject nearest = TileObjects.getNearest(object -> {
			int i;
			if (rennovel.tasks.WardenTask.isNonZero((object.getName().equals(strings[ints[6]])) ? 1 : 0)) {
				String[] ss = new String[ints[2]];
				ss[ints[1]] = strings[ints[7]];
				if (rennovel.tasks.WardenTask.isNonZero((object.hasAction(ss)) ? 1 : 0) &&
						rennovel.tasks.WardenTask.isGreater(object.getWorldX(),
								ClientAccess.getLocalPlayer().getWorldX())) {
					i = ints[2];
					"".length();
					if (-" ".length() > -" ".length()) {
						return ((0x3F ^ 0x7C) & ~(0x4D ^ 0xE) & 1) != 0;
					}
					return (i & 1) != 0;
				}
			}
			i = ints[1];
			return (i & 1) != 0;
		});
		if (rennovel.tasks.WardenTask.isNotNull(nearest)) {
			nearest.interact(strings[ints[1]]);
			return ints[2] != 0;
		}
		TileObject nearest1 = TileObjects.getNearest(object1 -> {
			int i;
			if (rennovel.tasks.WardenTask.isEqual(object1.getId(), ints[5]) &&
					rennovel.tasks.WardenTask.isGreater(object1.getWorldX(),
							ClientAccess.getLocalPlayer().getWorldX())) {
				i = ints[2];
				"".length();
				if (((0xCB ^ 0xC3 ^ (0xCF ^ 0xC1)) & (25 + 34 - -13 + 82 ^ 56 + 34 - -56 + 10 ^ -" ".length())) >= (0x21 ^ 0x60 ^ (0x44 ^ 1))) {
					return ((0xB1 ^ 0x81 ^ (0x35 ^ 0x51)) & ((0x84 ^ 0xB9) & ~(0x93 ^ 0xAE) ^ (0xDC ^ 0x88) ^
							-" ".length()) & 1) != 0;
				}
			} else {
				i = ints[1];
			}
			return (i & 1) != 0;
		});
		if (rennovel.tasks.WardenTask.isNull(nearest1)) {
			return ints[1] != 0;
		}
		if (rennovel.tasks.WardenTask.isNull(TileObjects.getNearest(object1 -> {
			int i;
			if (rennovel.tasks.WardenTask.isEqual(object1.getId(), ints[5]) && rennovel.tasks.WardenTask.isEqual(
					object1.getWorldX(),
					nearest1.getWorldX()) && rennovel.tasks.WardenTask.isNotSame(object1, nearest1)) {
				i = ints[2];
				"".length();
				if ("   ".length() < ((0x7E ^ 0x6A) & ~(0xC ^ 0x18) & ~((0xF9 ^ 0xA0) & ~(0x99 ^ 0xC0)))) {
					return ((0x21 ^ 0x6F) & ~(0x71 ^ 0x3F) & 1) != 0;
				}
			} else {
				i = ints[1];
			}
			return (i & 1) != 0;
		}))) {
			String s = strings[ints[2]];
			Object[] os = new Object[ints[2]];
			os[ints[1]] = nearest1.getWorldX();
			Log.info(s, os);
			state.setTargetX(nearest1.getWorldX());
		}
		if (rennovel.tasks.WardenTask.isLessOrEqual(getCurrentPhase(), state.getTargetPhase())) {
			return ints[1] != 0;
		}
		return isAtTargetState();
	}
	
	private static boolean isNotSame(Object o, Object o1) {
		return o != o1;
	}
	
	private static String xorDecode(String encodedText, String keyText) {
		encodedText = new String(
				Base64.getDecoder().decode(encodedText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder result = new StringBuilder();
		char[] key = keyText.toCharArray();
		int keyIndex = ints[1];
		char[] cs = encodedText.toCharArray();
		int length = cs.length;
		int i = ints[1];
		while (rennovel.tasks.WardenTask.isLess(i, length)) {
			char c = cs[i];
			result.append((char) (c ^ key[keyIndex % key.length]));
			"".length();
			keyIndex++;
			i++;
			"".length();
			if (((0x5B ^ 0x71) & ~(0x71 ^ 0x5B) & ~((0x17 ^ 0x58) & ~(0x36 ^ 0x79))) != 0) {
				return null;
			}
		}
		return String.valueOf(result);
	}
	
	private static boolean isLess(int i, int i1) {
		return i < i1;
	}
	
	@Override
	public void reset() {
		state.reset();
	}
	
	@Override
	public boolean shouldWait() {
		return ints[1] != 0;
	}
	
	public abstract boolean isAtTargetState();
	
	@Override
	public ConfigStorageBox<EquipmentSetup> getEquipmentSetup() {
		return EquipmentSetups.rangedP2Warden();
	}
	
	private static boolean isNull(Object o) {
		return o == null;
	}
	
	private static String aesDecrypt(String encryptedText, String keyText) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(
					MessageDigest.getInstance("").digest(keyText.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(ints[3], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static boolean isNonZero(int i) {
		return i != 0;
	}
	
	private static boolean isZero(int i) {
		return i == 0;
	}
	
	private static boolean isLessOrEqual(int i, int i1) {
		return i <= i1;
	}
}
