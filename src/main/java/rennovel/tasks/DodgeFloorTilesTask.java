package rennovel.tasks;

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
public class DodgeFloorTilesTask extends BabaBossBase {
    @Inject
    protected DodgeFloorTilesTask(Client client, TaskContext context, TOAConfig config) {
        super(client, context, config);
    }

    private final static int targetObjectId = 1448;
    private final static List<Integer> dangerObjectIds = List.of(2111);

    @Override
    public boolean isReadyToAttack() {
        if (equipmentSetups.redX())
        {
            return false;
        }

        List<WorldPoint> dangerLocations = new ArrayList<>();
        AtomicReference<LocalPoint> targetLocation = new AtomicReference<>(null);

        var graphicsObjects = clientAccess.getGraphicsObjects();
        graphicsObjects.forEach(best -> {
            if (dangerObjectIds.contains(best.getId()))
            {
                dangerLocations.add(WorldPoint.fromLocal(clientAccess, best.getLocation()));
            }
            if (best.getId() == targetObjectId)
            {
                targetLocation.set(best.getLocation());
            }
        });

        if (dangerLocations.isEmpty() || targetLocation.get() == null)
        {
            return false;
        }

        var target = WorldPoint.fromLocal(clientAccess, targetLocation.get());
        var surroundingTiles = new WorldPoint[] {
                target.dx(4),
                target.dx(-4),
                target.dy(4),
                target.dy(-4)
        };

        var safeTile = Stream.of(surroundingTiles)
                .filter(x -> !dangerLocations.contains(x))
                .filter(Reachable::isWalkable)
                .min(Comparator.comparingInt(x -> x.distanceTo(Players.getLocal())))
                .orElse(null);

        if (safeTile == null)
        {
            return false;
        }

        Movement.setDestination(safeTile);
        return true;
    }

}
