package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import net.runelite.api.Client;
import net.runelite.api.GraphicsObject;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Dodging falling boulder", priority = 5)
public class DodgeBoulderTask extends BabaBossBase {
    @Inject
    protected DodgeBoulderTask(Client client, TaskContext context, TOAConfig config) {
        super(client, context, config);
    }

    @Override
    public boolean isReadyToAttack() {
        var baba = getBaba();
        if (baba == null || baba.getWorldArea().contains(Players.getLocal()))
        {
            return false;
        }

        boolean dodgeBoulder = false;
        for (GraphicsObject go : clientAccess.getGraphicsObjects()) {
            var fromLocal = WorldPoint.fromLocal(clientAccess, go.getLocation());
            // Falling boulder graphic
            if (go.getId() != 2251)
            {
                continue;
            }

            if (go.getFrame() > 45)
            {
                continue;
            }

            if (!fromLocal.equals(Players.getLocal().getWorldLocation()))
            {
                continue;
            }

            dodgeBoulder = true;
            break;
        }

        if (dodgeBoulder)
        {
            Movement.setDestination(Players.getLocal().getWorldLocation().dx(-1));
            return true;
        }

        return false;
    }
}
