package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Dodging dung attack", priority = 8, blocking = true)
public class DodgeDungTask extends SwarmTask {
    private static final int DUNG_ID = 45504;

    @Inject
    protected DodgeDungTask(Client client, TaskContext taskContext, TOAConfig config) {
        super(client, taskContext, config);
    }

    @Override
    protected boolean tryAction() {
        if (!isSpotAnimated())
            return false;
        var p = findFreeTile();
        if (p == null) return false;
        setSwarming(true);
        Movement.setDestination(p);
        return true;
    }

    // Sum of the distances from the given point to every tracked tile object
    private int totalDistance(WorldPoint p) {
        var d = 0d;
        for (Object s : getTileObjectsById())
        {
            d += ((TileObject) s).getWorldLocation().distanceToHypotenuse(p);
        }
        return (int) d;
    }
}
