package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;
import java.util.stream.Stream;

import lombok.val;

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
public class ElectricSkullDodgeTask extends WardenTask
{
	private static final int clearGraphicId;

	private static int[] constants;

	static
	{
		initConstants();
		clearGraphicId = constants[9];
		skullGraphicId = constants[7];
	}

	private static final int skullGraphicId;


	private WorldPoint skullTile;
	private int expiryTick;

	@Inject
	private Sleeper sleeper;

	@Override
	public void reset()
	{
		super.reset();

		skullTile = null;
	}

	private WorldPoint findWalkableTileAroundSkull()
	{
		return Stream.of
			(
				skullTile.dx(constants[5]),
				skullTile.dx(constants[1]),
				skullTile.dy(constants[5]),
				skullTile.dy(constants[1])
			)
			.filter(p -> isZero(p.equals(skullTile) ? 1 : 0))
			.filter(p -> isZero(findWarden().getWorldArea().contains(p) ? 1 : 0))
			.filter(Reachable::isWalkable)
			.min(Comparator.comparingDouble(p -> p.distanceToHypotenuse(Players.getLocal().getWorldLocation())))
			.orElse(null);
	}

	private WorldPoint findWalkableTileNearPlayer()
	{
		return Players.getLocal().getWorldLocation().createWorldArea(constants[4]).toWorldPointList().stream()
			.filter(p -> isGreaterThan(p.distanceTo(skullTile), constants[2]))
			.filter(Reachable::isWalkable)
			.min(Comparator.comparingInt(p -> p.distanceTo(Players.getLocal())))
			.orElse(null);
	}

	private static void initConstants()
	{
		constants = new int[10];
		constants[0] = (0x70 ^ 0x45) & ~(0x21 ^ 0x14);
		constants[1] = " ".length();
		constants[2] = 0x72 ^ 0x26 ^ (0x48 ^ 0x18);
		constants[3] = 0x78 ^ 0x4B ^ (0xBB ^ 0xAB);
		constants[4] = "   ".length();
		constants[5] = -" ".length();
		constants[6] = "  ".length();
		constants[7] = -(~0x2090 & 0x6299) & (~0x1840 & 0x5FEF);
		constants[8] = 43 + 153 - 178 + 160 ^ 111 + 151 - 82 + 3;
		constants[9] = ~0x4629 & 0x4EBF;
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getGearSetup()
	{
		return null;
	}

	@Subscribe
	public void onGraphicsObjectCreated(GraphicsObjectCreated event)
	{
		val tile = WorldPoint.fromLocal(client, event.getGraphicsObject().getLocation());
		if (intEquals(event.getGraphicsObject().getId(), skullGraphicId))
		{
			if (isGreaterThan(tile.distanceTo(Players.getLocal()), constants[2])) return;
			skullTile = tile;
			expiryTick = client.getTickCount() + constants[8];
		}
		else if (intEquals(event.getGraphicsObject().getId(), clearGraphicId))
		{
			if (isNonZero(tile.equals(skullTile) ? 1 : 0))
			{
				skullTile = null;
			}
		}
	}

	@Override
	public boolean execute()
	{
		if (isNotNull(skullTile) && !isGreaterThan(client.getTickCount(), expiryTick))
		{
			val distance = skullTile.distanceTo(Players.getLocal().getWorldLocation());
			if (!intNotEquals(distance, constants[1]) || isGreaterThan(distance, constants[2]))
			{
				return constants[1] != 0;
			}
			sleeper.sleep(constants[3]);

			WorldPoint targetTile = findWalkableTileAroundSkull();
			if (isNull(targetTile))
			{
				targetTile = findWalkableTileNearPlayer();
				if (isNull(targetTile))
				{
					return constants[0] != 0;
				}
			}

			Movement.setDestination(targetTile);
			return constants[1] != 0;
		}

		skullTile = null;
		return constants[0] != 0;
	}

	@Inject
	protected ElectricSkullDodgeTask(Client client, PluginContext ctx, TOAConfig config)
	{
		super(client, ctx, config);
	}

	private static boolean isZero(int n)
	{
		return n == 0;
	}

	private static boolean isNonZero(int n)
	{
		return n != 0;
	}

	private static boolean isNull(Object value)
	{
		return value == null;
	}

	private static boolean isNotNull(Object value)
	{
		return value != null;
	}

	private static boolean isGreaterThan(int n, int n2)
	{
		return n > n2;
	}

	private static boolean intNotEquals(int n, int n2)
	{
		return n != n2;
	}

	private static boolean intEquals(int n, int n2)
	{
		return n == n2;
	}
}
