package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.coords.RegionPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Moving to best spot", priority = 20)
public class BestSpotTask extends KephriSwarmTask
{
	private static final int DESIRED_RANGE = 2;
	private static final RegionPoint secondarySpot = new RegionPoint(34, 29, 0, 14164);
	private static final RegionPoint primarySpot = new RegionPoint(34, 35, 0, 14164);

	@Inject
	protected BestSpotTask(Client client, TaskContext ctx, TOAConfig config)
	{
		super(client, ctx, config, AttackStyle.ATTACK);
	}

	@Override
	protected boolean isReady()
	{
		Players.getLocal();
		NPC kephri = findSwarmNpc();

		if (kephri == null)
		{
			return false;
		}
		if (hasSpotAnim2() || isSwarming())
		{
			return false;
		}

		final var hazards = getHazardTiles();
		// Only move while there are no hazard tiles
		if (!hazards.isEmpty())
		{
			return false;
		}

		var swarmTiles = getSwarmTiles();
		WorldPoint playerSafeTile = findSafeTile();
		WorldPoint destination = kephri
			.getWorldArea()
			.offset(1)
			.toWorldPointList()
			.stream()
			.filter(x -> kephri.getWorldArea().contains(x) == false)
			.filter(x -> kephri.getWorldArea().isInMeleeDistance(x))
			.filter(Reachable::isWalkable)
			.filter(x -> !swarmTiles.contains(x))
			.min(Comparator.comparingDouble((WorldPoint x) -> x.distanceToPath(client, playerSafeTile)).thenComparing(x -> x.distanceTo2DHypotenuse(playerSafeTile)))
			.orElse(null);

		if (destination == null)
		{
			return false;
		}

		// Already in range
		if (destination.distanceTo2D(Players.getLocal().getWorldLocation()) <= DESIRED_RANGE)
		{
			return false;
		}

		Movement.setDestination(destination);
		return true;
	}
}
