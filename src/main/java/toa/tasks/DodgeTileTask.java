package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Point;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Dodging tiles", priority = 50, blocking = true)
public class DodgeTileTask extends HazardTask2 {

    /** Whether the sidestep has already been taken. */
    private boolean sideStepped;
    @Inject
    private Sleeper sleeper;
    private static final Point leftSafeTile;
    private static final int leftAnimationId;
    private static final int centerAnimationId;

    private static int[] intConstants;

    private static final int rightAnimationId;

    private static final Point centerSafeTile;

    private static final Point rightSafeTile;

    @Inject
    protected DodgeTileTask(final Client client, final DeathItemHelper deathItems, final TOAConfig config) {
        super(client, deathItems, config);
        this.sideStepped = (boolean)(intConstants[0] != 0);
    }


    @Override
    public void resetSideStepState() {
        this.sideStepped = (boolean)(intConstants[0] != 0);
    }
    

    public WorldPoint getSafeTileForAnimation() {
        final NPC npc = findNearestNpc();
        if (isNull(npc)) return null;

        final int anim = npc.getAnimation();

        if (isEqual(anim, leftAnimationId)) {
            return toWorldPoint(leftSafeTile);
        }
        if (isEqual(anim, centerAnimationId)) {
            return toWorldPoint(centerSafeTile);
        }
        if (isEqual(anim, rightAnimationId)) {
            return toWorldPoint(rightSafeTile);
        }

        return null;
    } 

   @Override
public boolean executeDodge() {
    if (isNonZero(isNpcAnimating() ? intConstants[3] : intConstants[0])) return intConstants[0] != 0;

    final WorldPoint playerLocation = Players.getLocal().getWorldLocation();
    WorldPoint safeTile = toWorldPoint(centerSafeTile);
    int distanceToSafe = safeTile.distanceTo(playerLocation);

    // Walk back towards the center tile when too far from it
    if (isZero(isNpcAnimating() ? intConstants[3] : intConstants[0]) && isZero(isAtBoundary() ? intConstants[3] : intConstants[0]) && isGreater(distanceToSafe, intConstants[1])) {
        sleeper.sleep(distanceToSafe / intConstants[2]);
        Movement.setDestination(safeTile);
        return intConstants[3] != 0;
    }

    if (isZero(isAtBoundary() ? intConstants[3] : intConstants[0]) && !isNonZero(isNpcAnimating() ? intConstants[3] : intConstants[0])) {
        WorldPoint attackSafeTile = getSafeTileForAnimation();
        if (isNotNull(attackSafeTile) && !isNonZero(playerLocation.equals(attackSafeTile) ? intConstants[3] : intConstants[0])) {
            Movement.setDestination(attackSafeTile);
            sleep(intConstants[3]);
            return intConstants[3] != 0;
        }

        // Only sideStep if not already done
        if (isZero(sideStepped ? intConstants[3] : intConstants[0])) {
            WorldPoint left = toWorldPoint(leftSafeTile);
            WorldPoint sideSteppedTarget = new WorldPoint(left.getWorldX(), playerLocation.getWorldY(), playerLocation.getPlane());
            Movement.setDestination(sideSteppedTarget);
            sleep(intConstants[3]);
            sideStepped = (boolean)(intConstants[3] != 0);
            return intConstants[3] != 0;
        }

        return intConstants[0] != 0;
    }

    return intConstants[0] != 0;
}

private static void initIntConstants() {
    intConstants = new int[11];
    intConstants[0] = ((0xE6 ^ 0xA6) & ~(0xD7 ^ 0x97) ^ (0x48 ^ 0x06)) & (11 + 112 - 72 + 196 ^ 107 + 34 - 67 + 111 ^ -" ".length());
    intConstants[1] = "   ".length();
    intConstants[2] = "  ".length();
    intConstants[3] = " ".length();
    intConstants[4] = -(~0x1CE & 0x5BFF) & (~0x4 & 0x7FFF);
    intConstants[5] = ~0x830 & 0x2DFF;
    intConstants[6] = ~0x5032 & 0x75FF;
    intConstants[7] = 0xA6 ^ 0xAF ^ (0x74 ^ 0x62);
    intConstants[8] = 0x46 ^ 0x63;
    intConstants[9] = 42 + 117 - 119 + 141 ^ 17 + 49 - 50 + 133;
    intConstants[10] = 0x36 ^ 0x17;
}

private static boolean isNull(final Object o) {
    return o == null;
}

private static boolean isEqual(final int a, final int b) {
    return a == b;
}

private static boolean isGreater(final int a, final int b) {
    return a > b;
}

private static boolean isZero(final int a) {
    return a == 0;
}

private static boolean isNotNull(final Object o) {
    return o != null;
}

private static boolean isNonZero(final int a) {
    return a != 0;
}

static {
    initIntConstants();
    rightAnimationId = intConstants[6];
    centerAnimationId = intConstants[5];
    leftAnimationId = intConstants[4];
    leftSafeTile = new Point(intConstants[7], intConstants[8]);
    centerSafeTile = new Point(intConstants[9], intConstants[8]);
    rightSafeTile = new Point(intConstants[10], intConstants[8]);
}

}
