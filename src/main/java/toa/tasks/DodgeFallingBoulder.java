package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Iterator;

import net.runelite.api.Client;
import net.runelite.api.GraphicsObject;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Dodging falling boulder", priority = 5)
public class DodgeFallingBoulder extends BabaTask {
    @Inject
    protected DodgeFallingBoulder(Client client, TaskContext data, TOAConfig config) {
        super(client, data, config);
    }

    private static int[] intConstants;

    static {
        initIntConstants();
    }

    private static void initIntConstants() {
        intConstants = new int[5];
        intConstants[0] = (0x1f ^ 0x58) & ~(0x4a ^ 0xd);
        intConstants[1] = -(~0x5b92 & 0x7fb7) & (~0x310 & 0x2fff);
        intConstants[2] = 0x46 ^ 0x23 ^ (0x33 ^ 0x7b);
        intConstants[3] = " ".length();
        intConstants[4] = -" ".length();
    }

    private static boolean notEqual(final int n, final int n2) {
        return n != n2;
    }

    private static boolean isNotNull(final Object o) {
        return o != null;
    }

    private static boolean greaterThan(final int n, final int n2) {
        return n > n2;
    }

    private static boolean isNonZero(final int n) {
        return n != 0;
    }

    @Override
    public boolean isFightActive() {
        final NPC babaNpc = this.findNearestBaba();
        if (!isNotNull(babaNpc)) {
            return DodgeFallingBoulder.intConstants[0] != 0;
        }
        if (isNonZero(babaNpc.getWorldArea().contains(Players.getLocal()) ? 1 : 0)) {
            return DodgeFallingBoulder.intConstants[0] != 0;
        }
        // Set when a matching boulder graphic is on the player's tile.
        int n = DodgeFallingBoulder.intConstants[0];
        final Iterator<GraphicsObject> iterator = ClientTicks.getGraphicsObjects().iterator();
        while (isNonZero(iterator.hasNext() ? 1 : 0)) {
            final GraphicsObject obj = iterator.next();
            final WorldPoint fromLocal = WorldPoint.fromLocal(ClientTicks, obj.getLocation());
            if (notEqual(obj.getId(), DodgeFallingBoulder.intConstants[1])) {
                "".length();
                if (((240 + 104 - 185 + 93 ^ 103 + 85 - 121 + 95) & (0xff ^ 0xb9 ^ (0x2f ^ 0x37) ^ -" ".length()) & ((85 + 87 - 110 + 189 ^ 47 + 148 - 193 + 153) & (202 + 98 - 82 + 16 ^ 97 + 101 - 117 + 57 ^ -" ".length()) ^ -" ".length())) > ((123 + 7 - -41 + 15 ^ 131 + 15 - 97 + 105) & (0x55 ^ 0xf ^ (0xfa ^ 0x80) ^ -" ".length()))) {
                    return ((0xd6 ^ 0xb0 ^ (0x8 ^ 0x44)) & (0x40 ^ 0x1d ^ (0xc4 ^ 0xb3) ^ -" ".length()) & 0x1) != 0x0;
                }
                continue;
            }
            else if (greaterThan(obj.getFrame(), DodgeFallingBoulder.intConstants[2])) {
                "".length();
                if ("   ".length() <= "  ".length()) {
                    return ((0xeb ^ 0x98 ^ (0xd2 ^ 0xa6)) & (0xa7 ^ 0xb8 ^ (0xae ^ 0xb6) ^ -" ".length()) & 0x1) != 0x0;
                }
                continue;
            }
            else if (!isNonZero(fromLocal.equals(Players.getLocal().getWorldLocation()) ? 1 : 0)) {
                "".length();
                if ("   ".length() > "   ".length()) {
                    return ((0x35 ^ 0) & ~(0xb2 ^ 0x87) & 0x1) != 0x0;
                }
                continue;
            }
            else {
                n = DodgeFallingBoulder.intConstants[3];
                "".length();
                if (-"  ".length() <= 0) {
                    break;
                }
                return ((0xb2 ^ 0xaa) & ~(0x6f ^ 0x77) & 0x1) != 0x0;
            }
        }
        if (isNonZero(n)) {
            Movement.setDestination(Players.getLocal().getWorldLocation().dx(DodgeFallingBoulder.intConstants[4]));
            return DodgeFallingBoulder.intConstants[3] != 0;
        }
        return DodgeFallingBoulder.intConstants[0] != 0;
    }
}
