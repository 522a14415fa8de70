package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;
import java.util.List;

import net.runelite.api.Client;
import net.runelite.api.NPC;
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
public class DungAvoidTask extends RaidStrategy {

	private static final int dungSpotAnim = 245;
	private static final int idleAnimation = 9578;
	private static final int dungObjectId = 45504;
	private int stepCounter = 0;
	private int lastAnimTick;

	@Inject
	protected DungAvoidTask(Client client, PluginContext pluginContext, TOAConfig config)
	{
		super(client, pluginContext, config, AttackStyle.ATTACK);
	}

	@Override
	protected boolean isReadyToAct()
	{
		final Player local = client.getLocalPlayer();
		if (local == null)
		{
			return false;
		}

		NPC npc = getNearestNpc();

		if (npc.getAnimation() == idleAnimation)
		{
			lastAnimTick = client.getTickCount();
		}

		// player is not marked, nothing to avoid
		if (!local.hasSpotAnim(dungSpotAnim))
		{
			stepCounter = 0;
			return false;
		}

		setSwarmActive(false);

		final int currentTick = client.getTickCount();

		// only act within a tick of the npc's last animation
		if (currentTick - lastAnimTick > 1)
		{
			return false;
		}

		WorldPoint tile = findNearestSpot();

		// no route tile, walk to a free tile away from the npc and the dung spots
		if (tile == null)
		{
			List<TileObject> dungSpots = getDungObjects();
			tile = local.getWorldArea().offset(10).toWorldPointList().stream()
				.filter(t -> getNearestNpc().getWorldLocation().distanceTo(t) > 3)
				.filter(t -> dungSpots.stream().noneMatch(point -> point.getWorldLocation().toWorldArea().isInMeleeDistance(t)))
				.filter(Reachable::isWalkable)
				.max(Comparator.comparingInt(this::scoreTile))
				.orElse(null);
		}

		if (tile == null)
		{
			return false;
		}

		Movement.setDestination(tile);
		stepCounter += 1;
		return true;
	}

	private WorldPoint findNearestSpot()
	{
		int distance = Integer.MAX_VALUE;
		WorldPoint best = null;
		Point bestTilePoint = null;

		for (Point tilePoint : tilePoints)
		{
			final WorldPoint rotatedTile = toWorldPoint(tilePoint);
			final WorldPoint local = Players.getLocal().getWorldLocation();

			if (local.equals(rotatedTile))
			{
				// we are on the tile now, so we want to go to the next point
				final int index = tilePoints.indexOf(tilePoint) + 1;
				return toWorldPoint(tilePoints.get(index % tilePoints.size()));
			}

			if (local.distanceTo(rotatedTile) < distance)
			{
				distance = local.distanceTo(rotatedTile);
				best = rotatedTile;
				bestTilePoint = tilePoint;
			}
		}

		if (best == null)
		{
			return null;
		}

		// we want the next tile
		final int index = tilePoints.indexOf(bestTilePoint) + 1;
		return toWorldPoint(tilePoints.get(index % tilePoints.size()));
	}

	@Override
	public void reset()
	{
		stepCounter = 0;
	}

	@Subscribe
	public void onGameObjectSpawned(GameObjectSpawned event)
	{
		final int id = event.getGameObject().getId();
		if (id == dungObjectId)
		{
		}
	}

	private int scoreTile(WorldPoint point)
	{
		final NPC garg = getNearestNpc();
		final TileObject closestDung = TileObjects.getNearest(point, object ->
			object.getId() == dungObjectId &&
				garg.getWorldArea().isInMeleeDistance(object.getWorldLocation()));

		if (closestDung == null)
		{
			return Integer.MAX_VALUE;
		}

		final TileObject secondClosestDung = TileObjects.getNearest(point, object ->
			object.getId() == dungObjectId &&
				garg.getWorldArea().isInMeleeDistance(object.getWorldLocation()) &&
				object != closestDung);

		if (secondClosestDung == null)
		{
			// only one, so just prioritise by distance
			return point.distanceTo(closestDung.getWorldLocation());
		}

		// prioritise the tile that has the highest sum distance to the two closest dungs
		return point.distanceTo(closestDung.getWorldLocation()) + point.distanceTo(secondClosestDung.getWorldLocation());
	}

}
