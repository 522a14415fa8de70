package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;

import net.runelite.api.Client;
import net.runelite.api.GameObject;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

/**
 * Walks the player off any tile covered by an object whose ID is in idList. Returns false, without
 * moving, when the player is not covered.
 */
@TaskDesc(name = "Dodging ufos", priority = 100)
public class DodgeUfoTask extends ObeliskTask {

    @Override
    public boolean execute() {
        WorldPoint localPoint = Players.getLocal().getWorldLocation();
        if (TileObjects.getNearest(o ->
                idList.contains(o.getId()) && ((GameObject) o).getWorldArea().contains(localPoint)) == null) {
            return false;
        }

        int gridSize = 5;
        // A tile qualifies only if no listed object covers it and it is walkable. The nearest one
        // by distanceTo wins.
        WorldPoint destination = localPoint.createWorldArea(gridSize).toWorldPointList().stream()
                .filter(p -> TileObjects.getNearest(o ->
                        idList.contains(o.getId()) && ((GameObject) o).getWorldArea().contains(p)) == null)
                .filter(Reachable::isWalkable)
                .min(Comparator.comparingInt(p -> p.distanceTo(localPoint))).orElse(null);

        // If no tile qualifies, nothing moves and the task reports false.
        if (destination == null) {
            return false;
        }

        Movement.setDestination(destination);
        return true;
    }

    @Inject
    protected DodgeUfoTask(Client client, TaskContext taskContext, TOAConfig config) {
        super(client, taskContext, config);
    }
}
