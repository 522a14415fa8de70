package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;

import net.runelite.api.Client;

public abstract class ScriptTask extends BaseTask {
    protected final TOAConfig config;

    private static final int idleTicks;

    protected static final int pauseTicks;

    private static int[] constants;
    public abstract boolean execute();

    static {
        initInts();
        idleTicks = constants[0];
        widgetGroup = constants[2];
        widgetIndex = constants[3];
        pauseTicks = constants[4];
        widgetChild = constants[5];
    }

    protected static final int widgetGroup;

    protected static final int widgetChild;

    // Runs the task only while the player is in the expected map region
    public boolean run() {
        if (isZero((hasMapRegion(constants[0])) ? 1 : 0))
            return constants[1] != 0;
        return execute();
    }

    protected static final int widgetIndex;

    private static boolean isZero(int value) { return (value == 0); }

    @Inject
    protected ScriptTask(Client client, TOAConfig config) {
        super(client);
        this.config = config;
    }

    private static void initInts() {
        constants = new int[6];
        constants[0] = -(~0x4181 & 0x43b3) & (~0x840 & 0x3eff);
        constants[1] = (0x1f ^ 0x22 ^ (0xc ^ 0x71)) & (0xe ^ 0x5b ^ (0x2b ^ 0x3e) ^ -" ".length());
        constants[2] = "   ".length();
        constants[3] = ~0x2c24 & 0x2e7e;
        constants[4] = 0x73 ^ 0x75;
        constants[5] = ~0x1515 & 0x3041555;
    }
}
