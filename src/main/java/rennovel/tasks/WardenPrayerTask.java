package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import net.runelite.api.Actor;
import net.runelite.api.ChatMessageType;
import net.runelite.api.Player;
import net.runelite.api.Prayer;
import net.runelite.api.events.AnimationChanged;
import net.runelite.api.events.ChatMessage;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;

@TaskDesc(
		name = "Handling Warden Prayers",
		register = true,
		priority = Integer.MAX_VALUE
)
public class WardenPrayerTask extends PrayerTask {
	private static int[] intConstants;
	private static String[] decodedStrings3;
	private Prayer activePrayer;

	@Override
	public PrayerMode getMode() {
		return PrayerMode.FLICK;
	}

	@Override
	public boolean isBusy() {
		return this.shouldDisablePrayers();
	}

	@Override
	public boolean shouldDisablePrayers() {
		if (isNotNull6(NPCs.getNearest(WardenPrayerTask.intConstants[3], WardenPrayerTask.intConstants[5]))) {
			return WardenPrayerTask.intConstants[4] != 0;
		}
		final SquireRennoVel plugin = this.plugin;
		final int[] array = new int[WardenPrayerTask.intConstants[6]];
		array[WardenPrayerTask.intConstants[2]] = WardenPrayerTask.intConstants[7];
		array[WardenPrayerTask.intConstants[4]] = WardenPrayerTask.intConstants[8];
		array[WardenPrayerTask.intConstants[1]] = WardenPrayerTask.intConstants[9];
		array[WardenPrayerTask.intConstants[10]] = WardenPrayerTask.intConstants[11];
		array[WardenPrayerTask.intConstants[12]] = WardenPrayerTask.intConstants[13];
		array[WardenPrayerTask.intConstants[14]] = WardenPrayerTask.intConstants[15];
		return plugin.matchesNpcId(array);
	}

	@Subscribe
	public void onAnimationChanged(final AnimationChanged animationChanged) {
		final Actor actor = animationChanged.getActor();
		if (!isNonZero8(actor instanceof Player ? 1 : 0)) {
			if (isEqual(actor.getAnimation(), WardenPrayerTask.intConstants[16])) {
				this.activePrayer = Prayer.PROTECT_FROM_MISSILES;
				"".length();
				if (((0x3a ^ 0x69 ^ (0x2d ^ 0x68)) & (0x6c ^ 0x35 ^ (0xc5 ^ 0x8a) ^ -" ".length())) > 0) {
					return;
				}
			}
			else if (isEqual(actor.getAnimation(), WardenPrayerTask.intConstants[17])) {
				this.activePrayer = Prayer.PROTECT_FROM_MAGIC;
			}
		}
	}

	@Subscribe
	public void onChatMessage(final ChatMessage chatMessage) {
		if (!isNotSame(chatMessage.getType(), ChatMessageType.GAMEMESSAGE)) {
			final String message = chatMessage.getMessage();
			if (isNonZero8(message.contains(WardenPrayerTask.decodedStrings3[WardenPrayerTask.intConstants[2]]) ? 1 : 0)) {
				this.activePrayer = Prayer.PROTECT_FROM_MELEE;
				"".length();
				if ("  ".length() < "  ".length()) {
					return;
				}
			}
			else if (isNonZero8(message.contains(WardenPrayerTask.decodedStrings3[WardenPrayerTask.intConstants[4]]) ? 1 : 0)) {
				this.activePrayer = Prayer.PROTECT_FROM_MAGIC;
				"".length();
				if ("  ".length() < 0) {
					return;
				}
			}
			else if (isNonZero8(message.contains(WardenPrayerTask.decodedStrings3[WardenPrayerTask.intConstants[1]]) ? 1 : 0)) {
				this.activePrayer = Prayer.PROTECT_FROM_MISSILES;
			}
		}
	}

	@Override
	public List<Prayer> getPrayers() {
		if (isNull9(this.activePrayer)) {
			return List.of(this.getCombatPrayer());
		}
		return List.of(this.getCombatPrayer(), this.activePrayer);
	}

	@Override
	public int getRegionId() {
		return WardenPrayerTask.intConstants[0];
	}

	@Inject
	public WardenPrayerTask(final SquireRennoVel plugin, final TOAConfig config) {
		super(plugin, config);
	}

	private static boolean isNotNull6(final Object o) {
		return o != null;
	}

	private static boolean isNotSame(final Object o, final Object o2) {
		return o != o2;
	}

	private static boolean isLessThan(final int n, final int n2) {
		return n < n2;
	}

	private static void initInts() {
		(intConstants = new int[18])[0] = (0x7F70 & ~0x4420);
		WardenPrayerTask.intConstants[1] = "  ".length();
		WardenPrayerTask.intConstants[2] = (138 + 62 - 100 + 51 ^ 65 + 84 - 77 + 81) & ("   ".length() ^ (0x47 ^ 0x4a) ^ -" ".length());
		WardenPrayerTask.intConstants[3] = -(~0x24d1 & 0x34d7) & (~0 & 0x3dff);
		WardenPrayerTask.intConstants[4] = " ".length();
		WardenPrayerTask.intConstants[5] = (0x3DFF & ~0x1004);
		WardenPrayerTask.intConstants[6] = 0x22 ^ 0x71 ^ (0x17 ^ 0x42);
		WardenPrayerTask.intConstants[7] = -(~0x2c6 & 0x12c7) & (~0x4200 & 0x7fe9);
		WardenPrayerTask.intConstants[8] = (0x7FEE & ~0x5204);
		WardenPrayerTask.intConstants[9] = -(~0x4d8a & 0x5f9f) & (~0 & 0x3fff);
		WardenPrayerTask.intConstants[10] = "   ".length();
		WardenPrayerTask.intConstants[11] = -(~0xc7c & 0x5e7e) & (~0x12 & 0x7fff);
		WardenPrayerTask.intConstants[12] = 0xd9 ^ 0xb6 ^ (0x79 ^ 0x12);
		WardenPrayerTask.intConstants[13] = (0x2DED & ~0x0);
		WardenPrayerTask.intConstants[14] = 0x75 ^ 0x70;
		WardenPrayerTask.intConstants[15] = -(~0x28c1 & 0x68c3) & (~0x200 & 0x6fef);
		WardenPrayerTask.intConstants[16] = (0x37BC & ~0x1200);
		WardenPrayerTask.intConstants[17] = (0x7DFF & ~0x5842);
	}

	private static boolean isEqual(final int n, final int n2) {
		return n == n2;
	}

	// Base64-decodes the input, then XORs it with the repeating key.
	private static String xorDecode(String s, final String s2) {
		s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder sb = new StringBuilder();
		final char[] charArray = s2.toCharArray();
		int n = WardenPrayerTask.intConstants[2];
		for (final char c : s.toCharArray()) {
			sb.append((char)(c ^ charArray[n % charArray.length]));
			++n;
		}
		return String.valueOf(sb);
	}

	private static boolean isNull9(final Object o) {
		return o == null;
	}

	private static boolean isNonZero8(final int n) {
		return n != 0;
	}

	private static void initStrings() {
		decodedStrings3 = new String[WardenPrayerTask.intConstants[10]];
		WardenPrayerTask.decodedStrings3[WardenPrayerTask.intConstants[2]] = xorDecode("", "");
		WardenPrayerTask.decodedStrings3[WardenPrayerTask.intConstants[4]] = xorDecode("", "");
		WardenPrayerTask.decodedStrings3[WardenPrayerTask.intConstants[1]] = xorDecode("", "");
	}

	static {
		initInts();
		initStrings();
	}
}
