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

@TaskDesc(name = "Handling Tumeken P3 Prayers", priority = Integer.MAX_VALUE, register = true)
public class TumekenP3PrayerTask extends PrayerFlickTask {

    private Prayer activePrayer = null;

    @Override
    public int getRegionId() {
        return 15696;
    }

    @Override
    public FlickMode getFlickMode() {
        return FlickMode.FLICK;
    }

    @Inject
    public TumekenP3PrayerTask(SquireRennoVel plugin, TOAConfig config) {
        super(plugin, config);
    }

    @Override
    public boolean isBlocked() {
        return shouldDisableAll();
    }

    @Override
    public boolean shouldDisableAll() {
        return this.plugin.hasNearbyNpc(new int[]{11762, 11764});
    }

    @Override
    public List<Prayer> getConfiguredPrayers() {
        if (this.activePrayer == null) {
            return List.of(
                    this.getWeaponPrayer()
            );
        } else {
            return List.of(
                    this.getWeaponPrayer(),
                    this.activePrayer
            );
        }
    }

    @Subscribe
    public void onNpcSpawned(NpcSpawned event) {
        NPC npc = event.getNpc();
        if (npc.getId() != 11744) {
            return;
        }

        int graphic = npc.getGraphic();
        if (graphic == 2186) {
            this.activePrayer = Prayer.PROTECT_FROM_MAGIC;
        } else {
            this.activePrayer = Prayer.PROTECT_FROM_MISSILES;
        }
    }

    @Subscribe
    public void onProjectileSpawned(ProjectileSpawned event) {
        if (event.getProjectile().getId() == 2181) {
            this.activePrayer = Prayer.PROTECT_FROM_MAGIC;
        } else if (EntityState.trackedIds.contains(event.getProjectile().getId())) {
            this.activePrayer = Prayer.PROTECT_FROM_MISSILES;
        }
    }
}
