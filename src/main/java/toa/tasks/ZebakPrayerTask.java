package toa.tasks;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.List;
import java.util.function.Predicate;

import javax.inject.Inject;

import net.runelite.api.NPC;
import net.runelite.api.Prayer;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.api.events.ProjectileSpawned;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.client.Static;

@TaskDesc(name = "Handling zebak prayers", priority = Integer.MAX_VALUE, register = true)
public class ZebakPrayerTask extends PrayerTask {

    private Prayer currentPrayer = Prayer.PROTECT_FROM_MISSILES;
    private int expiryTick = 0;
    private static final int graphicId;
    private static int[] intCache;

    @Override
    public int getRegionId() {
        return intCache[2];
    }

    @Inject
    public ZebakPrayerTask(SquireRennoVel toa, TOAConfig config) {
        super(toa, config);
    }

    @Override
    public List<Prayer> getPrayers() {
        NPC zebak = toa.findNearestNpc();
        if (isNull(zebak)) {
            return List.of(getAttackStylePrayer(), currentPrayer);
        }

        int zebakHp = (zebak.getHealthRatio() * intCache[0] / zebak.getHealthScale());

        if (isEqual(Static.getClient().getTickCount(), this.expiryTick) && greaterThan(zebakHp, intCache[1])) {
            return List.of(getAttackStylePrayer(), Prayer.PROTECT_FROM_MAGIC);
        }

        return List.of(getAttackStylePrayer(), currentPrayer);
    }

    private static boolean isNull(Object value) {
        return value == null;
    }

    @Subscribe
    public void onProjectileSpawned(ProjectileSpawned projectileSpawned) {
        if (isEqual(projectileSpawned.getProjectile().getId(), intCache[4])) {
            this.currentPrayer = Prayer.PROTECT_FROM_MAGIC;
        } else if (isNonZero(WorldState.RANGED_PROJECTILE_IDS.contains(projectileSpawned.getProjectile().getId()) ? 1 : 0)) {
            this.currentPrayer = Prayer.PROTECT_FROM_MISSILES;
        }
    }

    @Override
    public boolean isBusy() {
        return intCache[3] != 0;
    }

    @Subscribe
    public void onGraphicsObjectCreated(GraphicsObjectCreated event) {
        if (isEqual(event.getGraphicsObject().getId(), graphicId)) {
            this.expiryTick = Static.getClient().getTickCount() + intCache[6];
        }
    }

    @Override
    public boolean isReady() {
        return toa.isNearestNpcMatching((Predicate<NPC>) npc -> isDifferent(npc.getId(), intCache[7]) && !isEqual(npc.getId(), intCache[8])
                ? intCache[9] != 0
                : intCache[3] != 0);
    }

    private static boolean greaterThan(int left, int right) {
        return left > right;
    }

    @Override
    public FlickMode getFlickMode() {
        return FlickMode.FLICK;
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }

    private static boolean isEqual(int left, int right) {
        return left == right;
    }

    private static boolean isDifferent(int left, int right) {
        return left != right;
    }

    static {
				intCache = new int[10];
				intCache[0] = 0xc9 ^ 0xad;
				intCache[1] = 0xba ^ 0xa3;
				intCache[2] = -(~0x1952 & 0x5bfe) & (~0 & 0x7fff);
				intCache[3] = " ".length();
				intCache[4] = -(~0x94 & 0x23fd) & (~0x1010 & 0x3bfd);
				intCache[5] = ~0x2e80 & 0x2ff9;
				intCache[6] = "  ".length();
				intCache[7] = ~0x225 & 0x2ff7;
				intCache[8] = -(~0x6450 & 0x767c) & (~0x4000 & 0x7fff);
				intCache[9] = (0xc0 ^ 0xb0 ^ (0x72 ^ 0x49)) & (0x70 ^ 0x60 ^ (0xf4 ^ 0xaf) ^ -" ".length());
				graphicId = intCache[5];
		}

}
