package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Set;
import java.util.stream.Stream;

import net.runelite.api.Client;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Dodging ba-ba boulder", priority = 101)
public class DodgeBoulderTask2 extends AbstractToaTask {

    @Inject
    protected DodgeBoulderTask2(Client client, PluginContext pluginContext, TOAConfig config) {
        super(client, pluginContext, config);
    }

    @Override
    public boolean execute() {
        if (Players.getLocal().isMoving()) return false;
        if (shouldSkip()) return false;
        Set<WorldPoint> closePoints = getGraphicTilesAtFrame(8);
        if (!closePoints.isEmpty()) {
            WorldPoint wp = Players.getLocal().getWorldLocation();
            if (!closePoints.contains(wp)) {
                return false;
            }
            if (Players.getLocal().isMoving()) return false;
            WorldPoint target = Stream.of(wp.dy(1))
                    .filter(Reachable::isWalkable).findFirst().orElse(null);
            if (target == null) return false;
            Movement.setDestination(target);
            return true;
        }
        return false;
    }
}
