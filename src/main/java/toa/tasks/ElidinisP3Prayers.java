package toa.tasks;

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
        register = true,
        priority = Integer.MAX_VALUE
)
public class ElidinisP3Prayers extends PrayerTask {

    private Prayer lastPrayer = null;
    private static int[] constants;

    private static void fillConstants() {
        constants[0] = 15696;
        constants[1] = 2;
        constants[2] = 0;
        constants[3] = 11761;
        constants[4] = 1;
        constants[5] = 11763;
        constants[6] = 9777;
        constants[7] = 9772;
        constants[8] = 9774;
        constants[9] = 11777;
    }

    private static boolean isEqual(int first, int second) {
        return first == second;
    }

    @Subscribe
    public void onNpcSpawned(NpcSpawned event) {
        if (isEqual(event.getNpc().getId(), constants[9])) {
            lastPrayer = Prayer.PROTECT_FROM_MISSILES;
        }
    }

    @Override
    public boolean shouldRun() {
        return shouldPray();
    }

    @Override
    public boolean shouldPray() {
        return plugin.isNpcIdIn(new int[]{constants[3], constants[5]});
    }

    @Inject
    public ElidinisP3Prayers(SquireRennoVel toa, TOAConfig config) {
        super(toa, config);
    }

    private static boolean isNull(Object value) {
        return value == null;
    }

    private static boolean isTrue(int value) {
        return value != 0;
    }

    private static void initConstants() {
        constants = new int[10];
        fillConstants();
    }

    @Override
    public List<Prayer> getPrayers() {
        if (isNull(lastPrayer)) {
            return List.of(getCombatPrayer());
        }

        return List.of(
                getCombatPrayer(),
                lastPrayer
        );
    }

    @Override
    public PrayerMode getPrayerMode() {
        return PrayerMode.FLICK;
    }

    @Subscribe
    public void onAnimationChanged(AnimationChanged event) {
        Actor actor = event.getActor();

        if (isTrue(actor instanceof Player ? 1 : 0)) return;

        if (isEqual(actor.getAnimation(), constants[6])) {
            lastPrayer = lastPrayer == Prayer.PROTECT_FROM_MISSILES ?
                    Prayer.PROTECT_FROM_MAGIC : Prayer.PROTECT_FROM_MISSILES;
        } else if (isEqual(actor.getAnimation(), constants[7])) {
            lastPrayer = Prayer.PROTECT_FROM_MISSILES;
        } else if (isEqual(actor.getAnimation(), constants[8])) {
            lastPrayer = Prayer.PROTECT_FROM_MAGIC;
        }
    }

    static {
        initConstants();
    }

    @Override
    public int getMapRegion() {
        return constants[0];
    }
}
