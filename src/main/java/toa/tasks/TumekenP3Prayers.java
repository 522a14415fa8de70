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
        register = true)
public class TumekenP3Prayers extends PrayerTask {
    private Prayer nextPrayer = null;

    @Override
    public boolean isReady() {
        return toa.isNearestNpcOneOf(new int[]{11762, 11764});
    }

    @Override
    public boolean isBusy() {
        return isReady();
    }

    @Subscribe
    public void onNpcSpawned(final NpcSpawned event) {
        final NPC npc = event.getNpc();

        if (npc.getId() != 11744) {
            return;
        }

        nextPrayer = npc.getGraphic() == 2186 ? Prayer.PROTECT_FROM_MAGIC : Prayer.PROTECT_FROM_MISSILES;
    }

    @Subscribe
    public void onProjectileSpawned(final ProjectileSpawned event) {
        if (event.getProjectile().getId() == 2181) {
            nextPrayer = Prayer.PROTECT_FROM_MAGIC;
        } else if (ToaConstants.shadowProjectiles.contains(event.getProjectile().getId())) {
            nextPrayer = Prayer.PROTECT_FROM_MISSILES;
        }
    }

    @Override
    public List<Prayer> getPrayers() {
        return nextPrayer == null
                ? List.of(getAttackStylePrayer())
                : List.of(getAttackStylePrayer(), nextPrayer);
    }

    @Override
    public FlickMode getFlickMode() {
        return FlickMode.FLICK;
    }

    @Override
    public int getRegionId() {
        return 15696;
    }

    @Inject
    public TumekenP3Prayers(SquireRennoVel toa, TOAConfig config) {
        super(toa, config);
    }
}
