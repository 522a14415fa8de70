package toa.tasks;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import lombok.val;

import net.runelite.api.Client;
import net.runelite.api.GameObject;
import net.runelite.api.Point;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Movement;

@Singleton
@TaskDesc(name = "Moving to safespot", priority = 25, blocking = true, register = true)
public class SafespotTask extends WardenTask
{
	private static final int hazardGraphicId;
	private static final int safeSpotGraphicId;

	private static final Point centerPoint;
	private static final Point firstSidePoint;
	private static final Point secondSidePoint;

	private static int[] constants;

	static
	{
		initConstants();
		safeSpotGraphicId = constants[4];
		hazardGraphicId = constants[3];
		centerPoint = new Point(constants[7], constants[8]);
		firstSidePoint = new Point(constants[9], constants[8]);
		secondSidePoint = new Point(constants[10], constants[11]);
	}


	private int retryCounter;
	private Point targetPoint;

	@Subscribe
	public void onGraphicsObjectCreated(GraphicsObjectCreated event)
	{
		val gObj = event.getGraphicsObject();
		val gObjTile = WorldPoint.fromLocal(client, gObj.getLocation());
		val gId = gObj.getId();

		if (intNotEquals(gId, hazardGraphicId) && !intEquals(gId, safeSpotGraphicId)) return;

		val isCenter = isNonZero(gObjTile.equals(toWorldPoint(centerPoint)) ? 1 : 0);
		if (!isCenter) return;

		retryCounter = intEquals(gId, hazardGraphicId) ? constants[5] : constants[6];

		targetPoint = intEquals(gId, hazardGraphicId) ? firstSidePoint : secondSidePoint;
	}

	@Override
	public void reset()
	{
		super.reset();
		targetPoint = null;
		retryCounter = constants[0];
	}

	private static void initConstants()
	{
		constants = new int[12];
		constants[0] = (0x2C ^ 0x37) & ~(0x17 ^ 0xC);
		constants[1] = " ".length();
		constants[2] = 53 + 74 - 34 + 67 ^ 39 + 68 - 105 + 162;
		constants[3] = ~0x6402 & 0x6CBE;
		constants[4] = -(0x4A ^ 0xB) & (~0x1704 & 0x1FFF);
		constants[5] = 0x34 ^ 0x32;
		constants[6] = 0x4D ^ 0x47;
		constants[7] = 0xA9 ^ 0xB5;
		constants[8] = 0x3B ^ 0x1E;
		constants[9] = 0x79 ^ 0x50 ^ (0x5E ^ 0x69);
		constants[10] = 0x66 ^ 0x7B;
		constants[11] = 0x3B ^ 0x69 ^ (0xB0 ^ 0xC4);
	}

	private static boolean isGreaterThan(int n, int n2)
	{
		return n > n2;
	}

	private static boolean isPositive(int n)
	{
		return n > 0;
	}

	private static boolean isSameReference(Object o, Object o2)
	{
		return o == o2;
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getGearSetup()
	{
		return null;
	}

	@Override
	public boolean execute()
	{
		var targetTile = toWorldPoint(centerPoint);
		if (isPositive(retryCounter))
		{
			retryCounter -= constants[1];
			if (!isSameReference(targetPoint, secondSidePoint) || !isGreaterThan(retryCounter, constants[2]))
			{
				targetTile = toWorldPoint(targetPoint);
			}
			else
			{
				return constants[0] != 0;
			}
		}

		final boolean atTargetTile = isNonZero(client.getLocalPlayer().getWorldLocation().equals(targetTile) ? 1 : 0);
		if (atTargetTile)
		{
			return constants[0] != 0;
		}

		final WorldPoint destination = targetTile;
		// A game object standing on the tile means it can't be used right now
		final boolean targetTileBlocked = isPositive(TileObjects.getAll(object ->
			isNonZero(object instanceof GameObject ? 1 : 0) &&
				isNonZero(((GameObject) object).getWorldArea().contains(destination) ? 1 : 0)
		).size());
		if (targetTileBlocked)
		{
			return constants[0] != 0;
		}

		Movement.setDestination(targetTile);
		return constants[1] != 0;
	}

	@Inject
	protected SafespotTask(Client client, PluginContext ctx, TOAConfig config)
	{
		super(client, ctx, config);
	}

	private static boolean intEquals(int n, int n2)
	{
		return n == n2;
	}

	private static boolean isNonZero(int n)
	{
		return n != 0;
	}

	private static boolean intNotEquals(int n, int n2)
	{
		return n != n2;
	}
}
