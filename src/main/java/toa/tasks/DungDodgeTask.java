package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Dodging dung attack", priority = 8, blocking = true)
public class DungDodgeTask extends RaidStrategy
{
	private static final int DUNG_OBJECT_ID = 45504;

	@Inject
	protected DungDodgeTask(Client client, PluginContext pluginContext, TOAConfig config)
	{
		super(client, pluginContext, config);
	}

	private int getTotalDistance(WorldPoint worldPoint)
	{
		double distance = 0;

		for (TileObject dungTile : getDungObjects())
		{
			distance += dungTile.getWorldLocation().distanceToHypotenuse(worldPoint);
		}

		return (int) distance;
	}

	@Override
	protected boolean isReadyToAct()
	{
		if (zero(hasPlayerSpotAnim() ? 1 : 0))
		{
			return false;
		}

		final WorldPoint safeTile = findSafeTile();

		if (isNull(safeTile))
		{
			return false;
		}

		setSwarmActive(true);

		Movement.setDestination(safeTile);

		return true;
	}

	private static boolean isNull(Object object)
	{
		return object == null;
	}

	private static boolean zero(int value)
	{
		return value == 0;
	}
}
