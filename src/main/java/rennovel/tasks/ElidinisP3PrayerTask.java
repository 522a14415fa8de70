package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.List;

import net.runelite.api.Actor;
import net.runelite.api.Player;
import net.runelite.api.Prayer;
import net.runelite.api.events.AnimationChanged;
import net.runelite.api.events.NpcSpawned;
import net.runelite.client.eventbus.Subscribe;

@TaskDesc(
		name = "Handling Elidinis P3 Prayers",
		priority = Integer.MAX_VALUE,
		register = true
)
public class ElidinisP3PrayerTask extends PrayerTask {
	private Prayer activePrayer = null;
	private static int[] intConstants;

	@Override
	public boolean shouldDisablePrayers() {
		final SquireRennoVel plugin = this.plugin;
		final int[] array = new int[ElidinisP3PrayerTask.intConstants[1]];
		array[ElidinisP3PrayerTask.intConstants[2]] = ElidinisP3PrayerTask.intConstants[3];
		array[ElidinisP3PrayerTask.intConstants[4]] = ElidinisP3PrayerTask.intConstants[5];
		return plugin.matchesNpcId(array);
	}

	@Override
	public PrayerMode getMode() {
		return PrayerMode.FLICK;
	}

	@Override
	public List<Prayer> getPrayers() {
		if (isNull10(this.activePrayer)) {
			return List.of(this.getCombatPrayer());
		}
		return List.of(this.getCombatPrayer(), this.activePrayer);
	}

	@Override
	public boolean isBusy() {
		return this.shouldDisablePrayers();
	}

	@Override
	public int getRegionId() {
		return ElidinisP3PrayerTask.intConstants[0];
	}

	@Inject
	public ElidinisP3PrayerTask(final SquireRennoVel plugin, final TOAConfig config) {
		super(plugin, config);
	}

	private static void initInts() {
		(intConstants = new int[10])[0] = (0x3DD0 & ~0x80);
		ElidinisP3PrayerTask.intConstants[1] = "  ".length();
		ElidinisP3PrayerTask.intConstants[2] = (8 ^ 0x16) & ~(0xBC ^ 0xA2);
		ElidinisP3PrayerTask.intConstants[3] = (0x2FFB & ~0x20A);
		ElidinisP3PrayerTask.intConstants[4] = " ".length();
		ElidinisP3PrayerTask.intConstants[5] = -(~0x2596 & 0x679f) & (~0x1000 & 0x7ffb);
		ElidinisP3PrayerTask.intConstants[6] = (0x2E7D & ~0x84C);
		ElidinisP3PrayerTask.intConstants[7] = -(~0x272c & 0x773f) & (~0x940 & 0x7f7e);
		ElidinisP3PrayerTask.intConstants[8] = -(~0x3e0 & 0x4bf2) & (~0x1180 & 0x7fbf);
		ElidinisP3PrayerTask.intConstants[9] = -(~0x6700 & 0x77ff) & (~0x4000 & 0x7eff);
	}

	@Subscribe
	public void onNpcSpawned(final NpcSpawned npcSpawned) {
		if (isEqual(npcSpawned.getNpc().getId(), ElidinisP3PrayerTask.intConstants[9])) {
			this.activePrayer = Prayer.PROTECT_FROM_MISSILES;
		}
	}

	private static boolean isSame(final Object o, final Object o2) {
		return o == o2;
	}

	@Subscribe
	public void onAnimationChanged(final AnimationChanged animationChanged) {
		final Actor actor = animationChanged.getActor();
		if (!isNonZero9(actor instanceof Player ? 1 : 0)) {
			if (isEqual(actor.getAnimation(), ElidinisP3PrayerTask.intConstants[6])) {
				Prayer activePrayer;
				if (isSame(this.activePrayer, Prayer.PROTECT_FROM_MISSILES)) {
					activePrayer = Prayer.PROTECT_FROM_MAGIC;
					"".length();
					if (null != null) {
						return;
					}
				}
				else {
					activePrayer = Prayer.PROTECT_FROM_MISSILES;
				}
				this.activePrayer = activePrayer;
				"".length();
				if (((0xd2 ^ 0xb3) & ~(0x30 ^ 0x51)) != 0) {
					return;
				}
			}
			else if (isEqual(actor.getAnimation(), ElidinisP3PrayerTask.intConstants[7])) {
				this.activePrayer = Prayer.PROTECT_FROM_MISSILES;
				"".length();
				if (" ".length() <= -" ".length()) {
					return;
				}
			}
			else if (isEqual(actor.getAnimation(), ElidinisP3PrayerTask.intConstants[8])) {
				this.activePrayer = Prayer.PROTECT_FROM_MAGIC;
			}
		}
	}

	private static boolean isEqual(final int n, final int n2) {
		return n == n2;
	}

	private static boolean isNonZero9(final int n) {
		return n != 0;
	}

	private static boolean isNull10(final Object o) {
		return o == null;
	}

	static {
		initInts();
	}
}
