package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import net.runelite.api.Client;
import net.runelite.api.GraphicsObject;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Dodging falling boulder", priority = 5)
public class DodgeBoulderTask extends AbstractBabaTask {
    private static int[] intConstants5;

    private static void initIntConstants5() {
        intConstants5 = new int[5];
        intConstants5[0] = (0xCE ^ 0x9B) & ~(0xD3 ^ 0xA6);
        intConstants5[1] = -(~0x5A48 & 0x5B4D) & (~0x6010 & 0x69DF);
        intConstants5[2] = 45;
        intConstants5[3] = " ".length();
        intConstants5[4] = -" ".length();
    }

    static {
        initIntConstants5();
    }

    @Inject
    protected DodgeBoulderTask(Client client, PluginContext context, TOAConfig config) {
        super(client, context, config);
    }

    private static boolean isMoreThan3(int earlyBlockTime, int theValue2) {
        return earlyBlockTime > theValue2;
    }

    private static boolean isNotNull10(Object boulderLoc) {
        return boulderLoc != null;
    }

    @Override
    public boolean checkComplete() {
        final NPC baba = getNearestNpc();
        if (isNotNull10(baba) && isZero(isNonZero13(baba.getWorldArea().contains(Players.getLocal()) ? 1 : 0) ? 1 : 0)) {
            boolean dodge = intConstants5[0] != 0;
            for (final GraphicsObject go : client.getGraphicsObjects()) {
                final WorldPoint goLoc = WorldPoint.fromLocal(client, go.getLocation());
                if (isNonZero13(notEquals(go.getId(), intConstants5[1]) ? 1 : 0)) {
                    continue;
                }
                if (isNonZero13(isMoreThan3(go.getFrame(), intConstants5[2]) ? 1 : 0)) {
                    continue;
                }
                if (!isNonZero13(goLoc.equals(Players.getLocal().getWorldLocation()) ? 1 : 0)) {
                    continue;
                }
                dodge = intConstants5[3] != 0;
                break;
            }
            // dodge
            if (isNonZero13(dodge ? 1 : 0)) {
                Movement.setDestination(Players.getLocal().getWorldLocation().dx(intConstants5[4]));
                return intConstants5[3] != 0;
            }
            return intConstants5[0] != 0;
        }
        return intConstants5[0] != 0;
    }

    private static boolean notEquals(int id, int theValueLength) {
        return id != theValueLength;
    }

    private static boolean isNonZero13(int i) {
        return i != 0;
    }

    private static boolean isZero(int i) {
        return i == 0;
    }
}
