/*
 * Moves the local player to one of three tiles on a fixed row, chosen by the nearest NPC's
 * animation. Each execute call returns false while the NPC is animating. Otherwise, when the
 * player is not idle and is more than 3 tiles from the centre tile, it pauses and then walks
 * there. Failing that, it walks to the tile picked by getAnimationTarget or, once per reset,
 * sidesteps to the left tile's column on the player's current row. sidestepped is the only state
 * kept between calls, and reset clears it.
 */
package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Point;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(
        name = "Dodging tiles",
        priority = 50,
        blocking = true
)
public class DodgeTilesTask extends WardenBaseTask {
    private static final int ANIM_ID_A;
    private static final int ANIM_ID_B;
    private static final int ANIM_ID_C;
    /**
     * The left, centre and right points share Y 37 and differ only in X (31, 32, 33), so after
     * toWorldPoint they lie on one row.
     */
    private static final Point SAFE_POINT_LEFT;
    private static final Point SAFE_POINT_CENTER;
    private static final Point SAFE_POINT_RIGHT;
    @Inject
    private TaskSleeper sleeper;

    /**
     * Instance initializers run after the class's static block, so constants is already filled
     * here and the flag starts as false.
     */
    private boolean sidestepped = constants[0] != 0;
    private static int[] constants;
    private static void initConstants() {
        constants = new int[11];
        constants[0] = 0;
        constants[1] = 3;
        constants[2] = 2;
        constants[3] = 1;
        constants[4] = 9675;
        constants[5] = 9679;
        constants[6] = 9677;
        constants[7] = 31;
        constants[8] = 37;
        constants[9] = 32;
        constants[10] = 33;
    }

    private static boolean intEquals(int a, int b) {
        return a == b;
    }

    private static boolean greaterThan(int a, int b) {
        return a > b;
    }

    private static boolean isZero(int v) {
        return v == 0;
    }

    private static boolean isNonZero(int v) {
        return v != 0;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    private static boolean notNull(Object o) {
        return o != null;
    }

    @Inject
    protected DodgeTilesTask(Client client, TaskContext context, TOAConfig config) {
        super(client, context, config);
    }

    @Override
    public void reset() {
        sidestepped = constants[0] != 0;
    }

    /**
     * Returns null when there is no nearest NPC or its animation is none of the three ids; 9675
     * maps to the left point, 9679 to the centre and 9677 to the right.
     */
    public WorldPoint getAnimationTarget() {
        NPC warden = getNearestNpc();

        if (isNull(warden)) {
            return null;
        }

        int id = warden.getAnimation();
        if (intEquals(id, ANIM_ID_B)) {
            return toWorldPoint(SAFE_POINT_LEFT);
        } else if (intEquals(id, ANIM_ID_A)) {
            return toWorldPoint(SAFE_POINT_CENTER);
        } else if (intEquals(id, ANIM_ID_C)) {
            return toWorldPoint(SAFE_POINT_RIGHT);
        } else {
            return null;
        }
    }

    @Override
    public boolean execute() {
        if (isNonZero(isNpcAnimating() ? 1 : 0)) {
            return constants[0] != 0;
        }

        WorldPoint pl = Players.getLocal().getWorldLocation();

        WorldPoint main_zone = toWorldPoint(SAFE_POINT_CENTER);

        int distance = main_zone.distanceTo(pl);

        // Integer division halves the distance for the pause: 7 tiles away, for example, gives
        // sleeper.sleep(3) before walking to the centre.
        if (isZero(isNpcAnimating() ? 1 : 0) && isZero(isIdleState() ? 1 : 0) && greaterThan(distance, constants[1])) {
            sleeper.sleep(distance / constants[2]);
            Movement.setDestination(main_zone);
            return constants[3] != 0;
        }

        if (isZero(isIdleState() ? 1 : 0) && !isNonZero(isNpcAnimating() ? 1 : 0)) {
            WorldPoint loc = getAnimationTarget();

            // When the animation gives a target the player is not on yet, walk there, pause one
            // unit and report work done.
            if (notNull(loc) && !isNonZero(pl.equals(loc) ? 1 : 0)) {
                Movement.setDestination(loc);
                sleep(constants[3]);
                return constants[3] != 0;
            } else {
                // With no target, or with the player already on it, the player steps once to the
                // left point's X on its own row; later calls return false until reset clears
                // sidestepped.
                if (isZero(sidestepped ? 1 : 0)) {
                    WorldPoint wpLeft = toWorldPoint(SAFE_POINT_LEFT);
                    Movement.setDestination(new WorldPoint(wpLeft.getWorldX(), pl.getWorldY(), pl.getPlane()));
                    sleep(constants[3]);
                    sidestepped = constants[3] != 0;
                    return constants[3] != 0;
                }

                return constants[0] != 0;
            }
        }

        return constants[0] != 0;
    }

    static {
        // initConstants has to run before the final fields below read the table.
        initConstants();
        ANIM_ID_A = constants[5];
        ANIM_ID_C = constants[6];
        ANIM_ID_B = constants[4];
        SAFE_POINT_LEFT = new Point(constants[7], constants[8]);
        SAFE_POINT_CENTER = new Point(constants[9], constants[8]);
        SAFE_POINT_RIGHT = new Point(constants[10], constants[8]);
    }
}
