package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import net.runelite.api.Client;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Dodging floor tiles", priority = 105, blocking = true)
public class DodgeFloorTiles extends BabaTask {
    @Override
    public boolean isFightActive() {
        if (isNonZero(GearConfig.redX() ? 1 : 0)) {
            return DodgeFloorTiles.intConstants[0] != 0;
        }
        final List<WorldPoint> list = new ArrayList<WorldPoint>();
        final AtomicReference<LocalPoint> atomicReference = new AtomicReference<LocalPoint>(null);
        this.ClientTicks.getGraphicsObjects().forEach(graphicsObject -> {
            if (isNonZero(DodgeFloorTiles.hazardIds.contains(graphicsObject.getId()) ? 1 : 0)) {
                list.add(WorldPoint.fromLocal(this.ClientTicks, graphicsObject.getLocation()));
                "".length();
            }
            if (equal(graphicsObject.getId(), DodgeFloorTiles.markerId)) {
                atomicReference.set(graphicsObject.getLocation());
            }
        });
        if (isZero(list.isEmpty() ? 1 : 0) && !isNull(atomicReference.get())) {
            final WorldPoint fromLocal = WorldPoint.fromLocal(this.ClientTicks, atomicReference.get());
            // Pick the closest walkable neighbouring tile that is not a hazard.
            final WorldPoint worldPoint = Stream.of(fromLocal.dx(DodgeFloorTiles.intConstants[1]), fromLocal.dx(DodgeFloorTiles.intConstants[3]), fromLocal.dy(DodgeFloorTiles.intConstants[1]), fromLocal.dy(DodgeFloorTiles.intConstants[3])).filter(point -> {
                int n;
                if (isZero(list.contains(point) ? 1 : 0)) {
                    n = DodgeFloorTiles.intConstants[2];
                    "".length();
                    if (-(0xcb ^ 0x8d ^ (0xd2 ^ 0x91)) >= 0) {
                        return ((" ".length() ^ (0x23 ^ 0x1F)) & ("  ".length() ^ (0x1D ^ 0x22) ^ -" ".length()) & 1) != 0x0;
                    }
                }
                else {
                    n = DodgeFloorTiles.intConstants[0];
                }
                return (n & 0x1) != 0x0;
            }).filter(Reachable::isWalkable).min(Comparator.comparingInt(point -> point.distanceTo(Players.getLocal()))).orElse(null);
            if (isNull(worldPoint)) {
                return DodgeFloorTiles.intConstants[0] != 0;
            }
            Movement.setDestination(worldPoint);
            return DodgeFloorTiles.intConstants[2] != 0;
        }
        else {
            return DodgeFloorTiles.intConstants[0] != 0;
        }
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }

    private static int[] intConstants;

    private static final int markerId;

    private static final List<Integer> hazardIds;

    static {
        initIntConstants();
        markerId = DodgeFloorTiles.intConstants[6];
        hazardIds = List.of(DodgeFloorTiles.intConstants[7]);
    }

    private static void initIntConstants() {
        intConstants = new int[8];
        intConstants[0] = (3 ^ 0x1d ^ (0x3b ^ 0x3e)) & (0xeb ^ 0xb2 ^ (0xdd ^ 0x9f) ^ -" ".length());
        intConstants[1] = 0x5E ^ 0x5A;
        intConstants[2] = " ".length();
        intConstants[3] = -(0x2f ^ 0x79 ^ (0x6d ^ 0x3f));
        intConstants[4] = "  ".length();
        intConstants[5] = "   ".length();
        intConstants[6] = ~0x7802 & 0x7daa;
        intConstants[7] = -(~0x14fc & 0x36fd) & (~0x1540 & 0x3f7f);
    }

    private static boolean isZero(final int n) {
        return n == 0;
    }

    private static boolean isNonZero(final int n) {
        return n != 0;
    }

    private static boolean equal(final int n, final int n2) {
        return n == n2;
    }

    @Inject
    protected DodgeFloorTiles(final Client client, final TaskContext data, final TOAConfig config) {
        super(client, data, config);
    }
}
