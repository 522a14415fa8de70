package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.NPC;
import net.runelite.api.Prayer;

@TaskDesc(
		name = "Handling Obelisk Prayers",
		priority = Integer.MAX_VALUE
)
public class ObeliskPrayerTask extends PrayerTask {
	private static int[] intConstants;
	private static String[] decodedStrings2;

	@Override
	public boolean shouldDisablePrayers() {
		return this.plugin.anyNpcMatches((Predicate<NPC>) npc -> npc.getName().equals(ObeliskPrayerTask.decodedStrings2[ObeliskPrayerTask.intConstants[1]]));
	}

	@Override
	public PrayerMode getMode() {
		return PrayerMode.FLICK;
	}

	@Override
	public boolean isBusy() {
		return this.shouldDisablePrayers();
	}

	@Override
	public List<Prayer> getPrayers() {
		return List.of(this.getCombatPrayer());
	}

	@Override
	public int getRegionId() {
		return ObeliskPrayerTask.intConstants[0];
	}

	@Inject
	public ObeliskPrayerTask(final SquireRennoVel plugin, final TOAConfig config) {
		super(plugin, config);
	}

	private static void initStrings() {
		(decodedStrings2 = new String[ObeliskPrayerTask.intConstants[2]])[ObeliskPrayerTask.intConstants[1]] = decryptBlowfish("", "");
	}

	// Base64-decodes the input and decrypts it with Blowfish, keyed by the digest of the second argument.
	private static String decryptBlowfish(final String s, final String s2) {
		try {
			final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			final Cipher instance = Cipher.getInstance("Blowfish");
			instance.init(ObeliskPrayerTask.intConstants[3], secretKeySpec);
			return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private static void initInts() {
		(intConstants = new int[4])[0] = (0x7B54 & ~0x4004);
		ObeliskPrayerTask.intConstants[1] = (0x34 ^ 0x77 ^ (0x51 ^ 0xf)) & (0x15 ^ 6 ^ (2 ^ 0xc) ^ -" ".length());
		ObeliskPrayerTask.intConstants[2] = " ".length();
		ObeliskPrayerTask.intConstants[3] = "  ".length();
	}

	static {
		initInts();
		initStrings();
	}
}
