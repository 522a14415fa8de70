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

@TaskDesc(
        name = "Dodging floor tiles",
        priority = 105,
        blocking = true
)
public class DodgeFloorTilesTask extends AbstractBabaTask {
    private static final int centerGraphicId;
    private static final List<Integer> hazardIds;
    private static int[] intConstants6;

    private static void initIntConstants6() {
        intConstants6 = new int[8];
        intConstants6[0] = (0xF5 ^ 0xA1) & ~(0x76 ^ 0x22);
        intConstants6[1] = 0xEC ^ 0xB8 ^ (0x7A ^ 0x2A);
        intConstants6[2] = " ".length();
        intConstants6[3] = -(3 ^ 7);
        intConstants6[4] = "  ".length();
        intConstants6[5] = "   ".length();
        intConstants6[6] = -(~0x75D8 & 0x7FDE) & (~0x50 & 0xFFD);
        intConstants6[7] = -(~0x1224 & 0x53A5) & (~0x1440 & 0x5DFF);
    }

    static {
        initIntConstants6();
        centerGraphicId = intConstants6[6];
        hazardIds = List.of(intConstants6[7]);
    }

    @Inject
    protected DodgeFloorTilesTask(Client client, PluginContext context, TOAConfig config) {
        super(client, context, config);
    }

    private static boolean isNull16(Object value) {
        return value == null;
    }

    private static boolean isZero(int hazards$isEmpty) {
        return hazards$isEmpty == 0;
    }

    private static boolean isEqual(int id, int theValueLength) {
        return id == theValueLength;
    }

    @Override
    public boolean checkComplete() {
        if (isNonZero14(config.redX() ? 1 : 0)) {
            return intConstants6[0] != 0;
        }

        final List<WorldPoint> hazards2 = new ArrayList<>();
        AtomicReference<LocalPoint> centerArea = new AtomicReference<>();
        centerArea.set(null);
        client.getGraphicsObjects().forEach(graphicsObject -> {
            if (isNonZero14(hazardIds.contains(graphicsObject.getId()) ? 1 : 0)) {
                hazards2.add(WorldPoint.fromLocal(client, graphicsObject.getLocation()));
            }

            if (isEqual(graphicsObject.getId(), centerGraphicId)) {
                centerArea.set(graphicsObject.getLocation());
            }
        });

        if (!isZero(hazards2.isEmpty() ? 1 : 0) || isNull16(centerArea.get())) {
            return intConstants6[0] != 0;
        }

        // Find a tile off the center graphic that can be walked to
        final WorldPoint centerTile = WorldPoint.fromLocal(client, centerArea.get());
        final WorldPoint destination = Stream.of(
                        centerTile.dx(intConstants6[1]),
                        centerTile.dx(intConstants6[3]),
                        centerTile.dy(intConstants6[1]),
                        centerTile.dy(intConstants6[3]))
                .filter(tile -> isZero(hazards2.contains(tile) ? 1 : 0) ? intConstants6[2] != 0 : intConstants6[0] != 0)
                .filter(Reachable::isWalkable)
                .min(Comparator.comparingInt(t -> t.distanceTo(Players.getLocal())))
                .orElse(null);

        if (isNull16(destination)) {
            return intConstants6[0] != 0;
        }

        Movement.setDestination(destination);
        return intConstants6[2] != 0;
    }

    private static boolean isNonZero14(int hazards$contains) {
        return hazards$contains != 0;
    }
}
