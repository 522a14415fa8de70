package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Iterator;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Dodging dung attack", priority = 8, blocking = true)
public class DodgeDungAttackTask extends KephriSwarmTask
{
    private static final int dungDodgeLimit = 45504;

    @Inject
    protected DodgeDungAttackTask(Client client, TaskContext globalState, TOAConfig config)
    {
        super(client, globalState, config);
    }

    @Override
    protected boolean isReady()
    {
        if (!hasSpotAnim()) {
            return false;
        }

        WorldPoint safePoint = getSafeTile();

        if (safePoint == null) {
            return false;
        }

        setSwarming(true);

        Movement.setDestination(safePoint);
        return true;
    }

    private int sumDistanceToDung(WorldPoint worldPoint)
    {
        Iterator<TileObject> iterator = getSwarmObjects().iterator();

        double distance = 0;
        while(iterator.hasNext()) {
            TileObject npc = iterator.next();
            WorldPoint location = npc.getWorldLocation();
            distance += location.distanceToHypotenuse(worldPoint);
        }

        return (int) distance;
    }
}
