package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.runelite.api.Client;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Dodging electric skull", priority = 30, blocking = true, register = true)
public class ElectricSkullDodgeTask extends BaseWardenTask
{
	private static final int skullGraphicId = 1447;
	private static final int skullEndGraphicId = 2198;
	private int expiryTick;
	private WorldPoint skullTile;

	@Inject
	protected ElectricSkullDodgeTask(Client client, TaskContext ctx, TOAConfig config)
	{
		super(client, ctx, config);
	}

	@Override
	public void reset()
	{
		super.reset();
		skullTile = null;
	}

	@Subscribe
	public void onGraphicsObjectCreated(GraphicsObjectCreated g)
	{
		WorldPoint loc = WorldPoint.fromLocal(client, g.getGraphicsObject().getLocation());
		if (g.getGraphicsObject().getId() == skullGraphicId)
		{
			if (loc.distanceTo(Players.getLocal()) > 4)
			{
				return;
			}
			skullTile = loc;
			expiryTick = client.getTickCount() + 5;
		}
		else if (g.getGraphicsObject().getId() == skullEndGraphicId)
		{
			if (loc.equals(skullTile))
			{
				skullTile = null;
			}
		}
	}

	@Override
	public boolean execute()
	{
		if (skullTile == null || client.getTickCount() > expiryTick)
		{
			skullTile = null;
			return false;
		}
		int dist = skullTile.distanceTo(Players.getLocal().getWorldLocation());
		if (dist != 1 && dist <= 4)
		{
			attackTimer.delay(35);
			WorldPoint target = findReachableTileNearSkull();
			if (target == null)
			{
				target = findNearestWalkableTile();
				if (target == null)
					return false;
			}
			Movement.setDestination(target);
		}
		// already next to the skull or out of its range: just wait.
		return true;
	}

	private WorldPoint findReachableTileNearSkull()
	{
		WorldPoint[] points = new WorldPoint[4];
		points[0] = skullTile.dx(-1);
		points[1] = skullTile.dx(1);
		points[2] = skullTile.dy(-1);
		points[3] = skullTile.dy(1);

		// a walkable tile next to the skull that is outside the warden
		return Stream.of(points)
			.filter(t -> !t.equals(skullTile))
			.filter(t -> !findWarden().getWorldArea().contains(t))
			.filter(Reachable::isWalkable)
			.min(Comparator.comparingDouble(t -> t.distanceToHypotenuse(Players.getLocal().getWorldLocation())))
			.orElse(null);
	}

	private WorldPoint findNearestWalkableTile()
	{
		List<WorldPoint> tiles = Players.getLocal().getWorldLocation().createWorldArea(3).toWorldPointList();

		return tiles.stream()
			.filter(t -> t.distanceTo(skullTile) > 4)
			.filter(Reachable::isWalkable)
			.min(Comparator.comparingInt(t -> t.distanceTo(Players.getLocal())))
			.orElse(null);

	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getStorageBox()
	{
		return null;
	}
}
