package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;
import java.util.List;

import net.runelite.api.Client;
import net.runelite.api.GameObject;
import net.runelite.api.Player;
import net.runelite.api.Point;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GameObjectSpawned;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Moving away from all dung", priority = 40, blocking = true, register = true)
public class DungAvoidTask extends KephriSwarmTask
{
	private static final int ANIMATION_ID = 9578;
	private static final int SPOTANIM_ID = 245;

	private int lastAnimationTick;
	private int moveCount = 0;

	@Inject
	protected DungAvoidTask(Client client, TaskContext ctx, TOAConfig config)
	{
		super(client, ctx, config, AttackStyle.ATTACK);
	}

	@Override
	public void reset()
	{
		moveCount = 0;
	}

	@Subscribe
	public void onGameObjectSpawned(GameObjectSpawned spawned)
	{
		if (spawned.getGameObject().getId() == 45504)
		{
		}
	}

	@Override
	protected boolean isReady()
	{
		Player player = client.getLocalPlayer();
		if (player == null)
		{
			return false;
		}

		if (findSwarmNpc().getAnimation() == ANIMATION_ID)
		{
			lastAnimationTick = client.getTickCount();
		}

		// We don't have spotanim
		if (!player.hasSpotAnim(SPOTANIM_ID))
		{
			moveCount = 0;
			return false;
		}
		setSwarming(false);

		if (client.getTickCount() - lastAnimationTick > 1)
		{
			return false;
		}

		final var closestSpot = findClosestSpot();
		WorldPoint destination;
		if (closestSpot != null)
		{
			destination = closestSpot;
		}
		else
		{
			List<GameObject> swarmObjects = getSwarmObjects();
			destination = player
				.getWorldArea()
				.offset(10)
				.toWorldPointList()
				.stream()
				.filter(x -> findSwarmNpc().getWorldLocation().distanceTo(x) > 3)
				.filter(tile -> swarmObjects
					.stream()
					.noneMatch(object -> object
						.getWorldLocation()
						.toWorldArea()
						.isInMeleeDistance(tile))
				)
				.filter(Reachable::isWalkable)
				.max(Comparator.comparingInt(this::getDistanceToDung))
				.orElse(null);
		}

		if (destination == null)
		{
			return false;
		}

		Movement.setDestination(destination);
		moveCount += 1;
		return true;
	}

	private int getDistanceToDung(WorldPoint x)
	{
		final var npc = findSwarmNpc();
		TileObject nearestToPlayer = TileObjects.getNearest(x, object -> object.getId() == 45504 && npc.getWorldArea().isInMeleeDistance(object.getWorldLocation()));
		if (nearestToPlayer == null)
		{
			return Integer.MAX_VALUE;
		}

		TileObject nearestToNearest = TileObjects.getNearest(x, object -> object.getId() == 45504 && npc.getWorldArea().isInMeleeDistance(object.getWorldLocation()) && object != nearestToPlayer);
		if (nearestToNearest == null)
		{
			return x.distanceTo(nearestToPlayer.getWorldLocation());
		}

		return x.distanceTo(nearestToPlayer.getWorldLocation()) + x.distanceTo(nearestToNearest.getWorldLocation());
	}

	private WorldPoint findClosestSpot()
	{
		WorldPoint closest = null;
		Point closestLoc = null;
		int delta = Integer.MAX_VALUE;

		for (var loc : swarmPoints)
		{
			var locPoint = toWorldPoint(loc);
			var player = Players.getLocal().getWorldLocation();
			if (player.equals(locPoint))
			{
				int index = swarmPoints.indexOf(loc);
				return toWorldPoint(swarmPoints.get((index + 1) % swarmPoints.size()));
			}
			if (player.distanceTo(locPoint) < delta)
			{
				delta = player.distanceTo(locPoint);
				closest = locPoint;
				closestLoc = loc;
			}
		}

		if (closest == null)
		{
			return null;
		}
		return toWorldPoint(swarmPoints.get((swarmPoints.indexOf(closestLoc) + 1) % swarmPoints.size()));
	}

}
