package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;

import net.runelite.api.Client;
import net.runelite.api.GameObject;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Dodging ufos", priority = 100)
public class UfoDodgeTask extends ObeliskGearTask {

    @Inject
    protected UfoDodgeTask(Client client, TaskContext taskContext, TOAConfig config) {
        super(client, taskContext, config);
    }

    @Override
    public boolean execute() {
        WorldPoint playerLocation = Players.getLocal().getWorldLocation();
        TileObject blockingObject = TileObjects.getNearest(obj -> ufoObjectIds.contains(obj.getId())
                && ((GameObject) obj).getWorldArea().contains(playerLocation));

        if (blockingObject == null) {
            return false;
        }

        int radius = 5;
        // Closest walkable tile within the radius that is not covered by a ufo
        WorldPoint chosenWp = playerLocation.createWorldArea(radius).toWorldPointList()
                .stream()
                .filter(wp -> TileObjects.getNearest(obj -> ufoObjectIds.contains(obj.getId())
                        && ((GameObject) obj).getWorldArea().contains(wp)) == null)
                .filter(Reachable::isWalkable)
                .min(Comparator.comparingInt(wp -> wp.distanceTo(playerLocation)))
                .orElse(null);

        if (chosenWp == null) {
            return false;
        }

        Movement.setDestination(chosenWp);
        return true;
    }
}
