package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Avoiding Blood Cloud", priority = 15, blocking = true)
public class AvoidBloodCloudTask extends ToaTask2
{
	@Inject
	protected AvoidBloodCloudTask(final Client client, final TaskContext ctx, final TOAConfig config)
	{
		super(client, ctx, config);
	}

	@Override
	public boolean isWaveComplete()
	{
		final NPC npc = getNearestTargetNpc();
		if (npc == null) {
			return false;
		}
		//Nothing to do if more than 2 tiles from blood cloud
		final Player player = Players.getLocal();
		if (npc.distanceTo(player) > 2) {
			return false;
		}
		//Too close, get a safe tile within 3 tiles of the player
		WorldPoint safeTile = player.getWorldArea().offset(3).toWorldPointList().stream()
			.filter(tile -> !isOnObjectTile(tile))
			// Remove all tiles the player cannot walk to
			.filter(Reachable::isWalkable)
			//Get the furthest tile away
			.max(Comparator.comparingDouble(tile -> tile.distanceTo2DHypotenuse(npc.getWorldLocation())))
			.orElse(null);
		
		if (safeTile == null) {
			return false;
		}
		
		Movement.setDestination(findClosest(player.getWorldLocation(), safeTile));
		
		return true;
	}
}
