package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.coords.RegionPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.game.Combat;

@TaskDesc(name = "Moving to center", priority = 30)
public class MoveToCenterTask extends ZebakTask {

	private static int[] intCache;

    private static final RegionPoint centerPoint;

    @Inject
    protected MoveToCenterTask(Client client, PluginContext ctx, TOAConfig config) {
        super(client, ctx, config, AttackStyle.ATTACK);
    }

    @Override
    public boolean runPhase() {
        if (isZero(canRun() ? 1 : 0) && isNonZero(Combat.isSpecEnabled() ? 1 : 0)) {
            return intCache[0] != 0;
        }

        if (isZero(getIncomingProjectileTiles().isEmpty() ? 1 : 0)) {
            return intCache[0] != 0;
        }

        WorldPoint worldLocation = Players.getLocal().getWorldLocation();

        WorldPoint destination = WorldPoint.toLocalInstance(client, centerPoint.toWorld()).stream()
                .min(Comparator.comparingInt(t -> t.distanceTo2D(worldLocation)))
                .orElse(null);

        if (isNull(destination)) {
            return intCache[0] != 0;
        }

        if (atMost(destination.distanceTo(worldLocation), intCache[1]) &&
                atLeast(worldLocation.getWorldX(), destination.getWorldX())) {
            return intCache[0] != 0;
        }

        if (isNotNull(getNearestTargetNpc())) {
            return intCache[0] != 0;
        }

        if (isNonZero(isObjectAt(destination) ? 1 : 0)) {
            return intCache[0] != 0;
        }

        walkTo(destination, this::isSafeTile);

        return intCache[2] != 0;
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }

    private static boolean isZero(int value) {
        return value == 0;
    }

    private static boolean isNull(Object value) {
        return value == null;
    }

    private static boolean atMost(int left, int right) {
        return left <= right;
    }

    private static boolean isNotNull(Object value) {
        return value != null;
    }

    private static boolean atLeast(int left, int right) {
        return left >= right;
    }

    static {
		intCache = new int[6];
		intCache[0] = "  ".length() & ~"  ".length();
		intCache[1] = "  ".length();
		intCache[2] = " ".length();
		intCache[3] = 68 + 115 - 165 + 114 ^ 92 + 146 - 169 + 88;
		intCache[4] = 0xd2 ^ 0x93 ^ (0xd7 ^ 0x89);
		intCache[5] = ~0x8b & 0x3ddf;
		centerPoint = new RegionPoint(intCache[3], intCache[4], intCache[0], intCache[5]);
	}
}
