package rennovel.tasks;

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
public class DodgeBoulderTask2 extends WardenBaseTask {

	@Inject
	protected DodgeBoulderTask2(Client client, TaskContext ctx, TOAConfig config) {
		super(client, ctx, config);
	}

	@Override
	public boolean execute() {
		if (Players.getLocal().isMoving()) {
			return false;
		} else if (this.isBusy()) {
			return false;
		} else {
			Set tiles = this.getGraphicsTilesBeforeFrame(8);
			if (tiles.isEmpty()) {
				return false;
			} else {
				WorldPoint location = Players.getLocal().getWorldLocation();
				if (!tiles.contains(location)) {
					return false;
				} else if (Players.getLocal().isMoving()) {
					return false;
				} else {
					WorldPoint target = (WorldPoint)Stream.of(location.dy(1)).filter(Reachable::isWalkable).findFirst().orElse(null);
					if (target == null) {
						return false;
					} else {
						Movement.setDestination(target);
						return true;
					}
				}
			}
		}
	}
}
