package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.coords.RegionPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Moving to best spot", priority = 20)
public class BestSpotTask extends RaidStrategy {
	private static final RegionPoint lowerSpot = new RegionPoint(34, 35, 0, 14164);
	private static final RegionPoint upperSpot = new RegionPoint(34, 29, 0, 14164);

	@Inject
	protected BestSpotTask(Client client, PluginContext pluginContext, TOAConfig config)
	{
		super(client, pluginContext, config, AttackStyle.ATTACK);
	}

	@Override
	protected boolean isReadyToAct()
	{
		Players.getLocal();
		final NPC npc = getNearestNpc();

		if (npc == null)
		{
			return false;
		}

		if (hasPlayerSpotAnim() || isSwarmActive() || !getGraphicsTiles().isEmpty())
		{
			return false;
		}

		final List<WorldPoint> graphicsSpawnTiles = getSpawnTiles();

		// find the closest walkable tile in melee range of the npc
		final WorldPoint safeSpot = findSafeTile();
		final WorldPoint next = npc.getWorldArea().offset(1).toWorldPointList().stream()
				// filter out the tiles under the npc
				.filter(point -> !npc.getWorldArea().contains(point))
				.filter(point -> npc.getWorldArea().isInMeleeDistance(point))
				.filter(Reachable::isWalkable)
				.filter(point -> !graphicsSpawnTiles.contains(point))
				.min(Comparator.comparingDouble((WorldPoint point) -> point.distanceToPath(client, safeSpot)).thenComparing(point -> point.distanceTo2DHypotenuse(safeSpot)))
				.orElse(null);

		if (next == null || next.distanceTo2D(Players.getLocal().getWorldLocation()) <= 2)
		{
			return false;
		}

		Movement.setDestination(next);
		return true;
	}
}
