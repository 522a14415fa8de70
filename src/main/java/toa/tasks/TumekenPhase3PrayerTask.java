package toa.tasks;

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
public class TumekenPhase3PrayerTask extends PrayerTask {
	private Prayer activePrayer = null;

	@Inject
	public TumekenPhase3PrayerTask(SquireRennoVel toa, TOAConfig config) {
		super(toa, config);
	}

	@Override
	public boolean shouldRun() {
		return shouldPray();
	}

	@Override
	public List<Prayer> getPrayers() {
		return activePrayer == null
				? List.of(getCombatPrayer())
				: List.of(getCombatPrayer(), activePrayer);
	}

	@Override
	public PrayerMode getPrayerMode() {
		return PrayerMode.FLICK;
	}

	@Override
	public boolean shouldPray() {
		return plugin.isNpcIdIn(11762, 11764);
	}

	@Override
	public int getMapRegion() {
		return 15696;
	}

	@Subscribe
	public void onProjectileSpawned(ProjectileSpawned event) {
		activePrayer = event.getProjectile().getId() == WorldState.MAGIC_PROJECTILE_ID
				? Prayer.PROTECT_FROM_MAGIC
				: WorldState.RANGED_PROJECTILE_IDS.contains(event.getProjectile().getId())
					? Prayer.PROTECT_FROM_MISSILES : activePrayer;
	}

	@Subscribe
	public void onNpcSpawned(NpcSpawned event) {
		NPC npc = event.getNpc();
		if (npc.getId() == 11744)
			activePrayer = npc.getGraphic() == 2186
					? Prayer.PROTECT_FROM_MAGIC
					: Prayer.PROTECT_FROM_MISSILES;
	}
}
