/*
 * Base for map-region-gated tasks: the static block fills a small integer table, copies entries
 * into the stage constants, and run() checks the region before deferring to the subclass's
 * isComplete().
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;

import net.runelite.api.Client;

public abstract class TaskBase extends AbstractToaTask
{
    protected static final int STAGE_ONE;
    protected static final int STAGE_TWO;
    protected static final int STAGE_THREE;
    private static final int STAGE_ZERO;
    protected final TOAConfig config;
    /**
     * Filled only by initConstants(), which must run before any stage constant or run() reads it.
     */
    private static int[] constants;
    protected static final int STAGE_FOUR;

    static {
        // Must come first, because every assignment below indexes the table.
        initConstants();
        STAGE_ONE = TaskBase.constants[2];
        STAGE_FOUR = TaskBase.constants[3];
        STAGE_TWO = TaskBase.constants[4];
        STAGE_ZERO = TaskBase.constants[0];
        STAGE_THREE = TaskBase.constants[5];
    }

    // Only runs the task body while inside the expected map region.
    public boolean run() {
        // When the player is outside the region identified by constants[0], the result comes from
        // constants[1] instead of the subclass.
        if (isZero(this.isInMapRegion(TaskBase.constants[0]) ? 1 : 0)) {
            return TaskBase.constants[1] != 0;
        }
        return this.isComplete();
    }

    private static boolean isZero(final int n) {
        return n == 0;
    }

    private static void initConstants() {
        constants = new int[6];
        TaskBase.constants[0] = (~0x920 & 0x3dae);
        TaskBase.constants[1] = ((0xc2 ^ 0x94 ^ (0x3b ^ 0x76)) & (0x5f ^ 0x1a ^ (0x6a ^ 0x34) ^ -" ".length()));
        TaskBase.constants[2] = (~0x55a5 & 0x57ff);
        TaskBase.constants[3] = (0x47 ^ 0x41);
        TaskBase.constants[4] = (-(~0xc40 & 0x4ff6) & (~0x3c02 & 0x3047ff7));
        TaskBase.constants[5] = "   ".length();
    }

    /**
     * Guice supplies both dependencies, and the config stays available to subclasses.
     */
    @Inject
    protected TaskBase(Client client, TOAConfig config) {
        super(client);
        this.config = config;
    }

    /**
     * Result returned by run() whenever the region check passes.
     */
    public abstract boolean isComplete();
}
