package rennovel.tasks;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.List;

import net.runelite.api.Client;
import net.runelite.api.GameObject;
import net.runelite.api.Point;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Movement;

@Singleton
@TaskDesc(name = "Moving to safespot", priority = 25, blocking = true, register = true)
public class SafespotTask extends BaseWardenTask
{
	private Point destinationPoint;

	private int remainingSteps = 0;
	private static final Point startSpot = new Point(28, 37);
	private static final Point secondarySpot = new Point(30, 37);
	private static final Point fallbackSpot = new Point(29, 38);

	private static final int firstGraphicId = 2236;
	private static final int secondGraphicId = 2235;

	@Inject
	protected SafespotTask(Client client, TaskContext ctx, TOAConfig config)
	{
		super(client, ctx, config);
	}

	@Override
	public void reset()
	{
		super.reset();
		destinationPoint = null;
		remainingSteps = 0;
	}

	@Override
	public boolean execute()
	{
		WorldPoint point = toWorldPoint(startSpot);

		if (remainingSteps > 0)
		{
			remainingSteps--;
			if (destinationPoint == fallbackSpot && remainingSteps > 4)
				return false;
			point = toWorldPoint(destinationPoint);
		}

		// already there!
		if (client.getLocalPlayer().getWorldLocation().equals(point))
			return false;

		// the spot is blocked by a game object
		final WorldPoint point2 = point;
		List<TileObject> objs = TileObjects.getAll(object -> object instanceof GameObject && ((GameObject) object).getWorldArea().contains(point2));
		if (objs.size() > 0)
			return false;

		Movement.setDestination(point);

		return true;
	}

	@Subscribe
	public void onGraphicsObjectCreated(GraphicsObjectCreated g)
	{
		int id = g.getGraphicsObject().getId();
		if (id == firstGraphicId || id == secondGraphicId)
		{
			WorldPoint loc = WorldPoint.fromLocal(client, g.getGraphicsObject().getLocation());
			if (loc.equals(toWorldPoint(startSpot)))
			{
				remainingSteps = id == firstGraphicId ? 6 : 10;
				destinationPoint = id == firstGraphicId ? secondarySpot : fallbackSpot;
			}
		}
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getStorageBox()
	{
		return null;
	}
}
