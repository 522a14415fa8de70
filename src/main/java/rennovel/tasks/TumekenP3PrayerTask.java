package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.List;

import net.runelite.api.NPC;
import net.runelite.api.Prayer;
import net.runelite.api.events.NpcSpawned;
import net.runelite.api.events.ProjectileSpawned;
import net.runelite.client.eventbus.Subscribe;

@TaskDesc(
		name = "Handling Tumeken P3 Prayers",
		priority = Integer.MAX_VALUE,
		register = true
)
public class TumekenP3PrayerTask extends PrayerTask {
	private Prayer activePrayer = null;
	private static int[] intConstants;

	@Inject
	public TumekenP3PrayerTask(final SquireRennoVel plugin, final TOAConfig config) {
		super(plugin, config);
	}

	@Override
	public boolean isBusy() {
		return this.shouldDisablePrayers();
	}

	@Override
	public List<Prayer> getPrayers() {
		if (isNull11(this.activePrayer)) {
			return List.of(this.getCombatPrayer());
		}
		return List.of(this.getCombatPrayer(), this.activePrayer);
	}

	@Override
	public boolean shouldDisablePrayers() {
		final SquireRennoVel plugin = this.plugin;
		final int[] array = new int[TumekenP3PrayerTask.intConstants[1]];
		array[TumekenP3PrayerTask.intConstants[2]] = TumekenP3PrayerTask.intConstants[3];
		array[TumekenP3PrayerTask.intConstants[4]] = TumekenP3PrayerTask.intConstants[5];
		return plugin.matchesNpcId(array);
	}

	private static boolean isNull11(final Object o) {
		return o == null;
	}

	private static boolean isNonZero10(final int n) {
		return n != 0;
	}

	@Subscribe
	public void onProjectileSpawned(final ProjectileSpawned projectileSpawned) {
		if (isEqual(projectileSpawned.getProjectile().getId(), TumekenP3PrayerTask.intConstants[6])) {
			this.activePrayer = Prayer.PROTECT_FROM_MAGIC;
			"".length();
			if (-"   ".length() >= 0) {
				return;
			}
		}
		else if (isNonZero10(RoomState.ROOM_IDS.contains(projectileSpawned.getProjectile().getId()) ? 1 : 0)) {
			this.activePrayer = Prayer.PROTECT_FROM_MISSILES;
		}
	}

	private static void initInts() {
		(intConstants = new int[9])[0] = -(~0x1918 & 0x5b3f) & (~0x89 & 0x7fff);
		TumekenP3PrayerTask.intConstants[1] = "  ".length();
		TumekenP3PrayerTask.intConstants[2] = (0x8 ^ 0xD) & ~(0xF ^ 0x8);
		TumekenP3PrayerTask.intConstants[3] = -(~0x2380 & 0x3382) & (~0xc & 0x3dff);
		TumekenP3PrayerTask.intConstants[4] = " ".length();
		TumekenP3PrayerTask.intConstants[5] = -(~0x2193 & 0x6197) & (~0 & 0x6df7);
		TumekenP3PrayerTask.intConstants[6] = (0x2AAF & ~0x222A);
		TumekenP3PrayerTask.intConstants[7] = -(~0x3f44 & 0x7f5f) & (~5 & 0x6dff);
		TumekenP3PrayerTask.intConstants[8] = -(~0x4919 & 0x5b5f) & (~0x6120 & 0x7bef);
	}

	private static boolean isEqual(final int n, final int n2) {
		return n == n2;
	}

	@Override
	public PrayerMode getMode() {
		return PrayerMode.FLICK;
	}

	@Subscribe
	public void onNpcSpawned(final NpcSpawned npcSpawned) {
		final NPC npc = npcSpawned.getNpc();
		if (isEqual(npc.getId(), TumekenP3PrayerTask.intConstants[7])) {
			Prayer activePrayer;
			if (isEqual(npc.getGraphic(), TumekenP3PrayerTask.intConstants[8])) {
				activePrayer = Prayer.PROTECT_FROM_MAGIC;
				"".length();
				if (((0x77 ^ 0x66) & ~(0x47 ^ 0x50)) >= " ".length()) {
					return;
				}
			}
			else {
				activePrayer = Prayer.PROTECT_FROM_MISSILES;
			}
			this.activePrayer = activePrayer;
		}
	}

	@Override
	public int getRegionId() {
		return TumekenP3PrayerTask.intConstants[0];
	}

	static {
		initInts();
	}
}
