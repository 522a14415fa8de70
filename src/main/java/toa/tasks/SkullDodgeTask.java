package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;
import java.util.stream.Stream;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Dodging electric skull", priority = 30, blocking = true, register = true)
public class SkullDodgeTask extends WardenTaskBase
{

	private static int[] constants;

	private static void initConstants()
	{
		constants = new int[10];
		constants[0] = 0;
		constants[1] = "Â".length();
		constants[2] = 4;
		constants[3] = 35;
		constants[4] = 3;
		constants[5] = -"Â".length();
		constants[6] = 2;
		constants[7] = 1447;
		constants[8] = 5;
		constants[9] = 2198;
	}

	private WorldPoint skullLocation;
	private int dodgeUntilTick;

	@Inject
	protected SkullDodgeTask(final Client client, final TaskContext ctx, final TOAConfig config)
	{
		super(client, ctx, config);
	}

	private WorldPoint findAdjacentSafeTile()
	{
		final WorldPoint[] nearbyTiles = new WorldPoint[constants[2]];
		nearbyTiles[constants[0]] = this.skullLocation.dx(constants[5]);
		nearbyTiles[constants[1]] = this.skullLocation.dx(constants[1]);
		nearbyTiles[constants[6]] = this.skullLocation.dy(constants[5]);
		nearbyTiles[constants[4]] = this.skullLocation.dy(constants[1]);
		return Stream.of(nearbyTiles).filter(t ->
		{
			final boolean bool = t.equals(this.skullLocation);
			return isZero(bool ? 1 : 0);
		}).filter(t ->
		{
			final NPC npc = this.getNearestNpc();
			final boolean bool = npc.getWorldArea().contains(t);
			return isZero(bool ? 1 : 0);
		}).filter(Reachable::isWalkable).min(Comparator.comparingDouble(t -> t.distanceToHypotenuse(Players.getLocal().getWorldLocation()))).orElse(null);
	}

	private WorldPoint findNearbySafeTile()
	{
		return Players.getLocal().getWorldLocation().createWorldArea(constants[4]).toWorldPointList().stream().filter(t ->
		{
			final boolean bool = isGreater(t.distanceTo(this.skullLocation), constants[2]);
			return bool;
		}).filter(Reachable::isWalkable).min(Comparator.comparingInt(t -> t.distanceTo(Players.getLocal()))).orElse(null);
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getConfigBox()
	{ return null; }

	@Override
	public boolean execute()
	{
		if (isNull(this.skullLocation) || isGreater(this.Game.getTickCount(), this.dodgeUntilTick))
		{
			this.skullLocation = null;
			return constants[0] != 0;
		}
		final int distance = this.skullLocation.distanceTo(Players.getLocal().getWorldLocation());
		if (isEqual(distance, constants[1]) || isGreater(distance, constants[2]))
		{
			return constants[1] != 0;
		}
		LootChestRoom.setDelay(constants[3]);
		// Prefer a tile next to the skull, otherwise any reachable tile out of its range
		WorldPoint safeTile = this.findAdjacentSafeTile();
		if (isNull(safeTile))
		{
			safeTile = this.findNearbySafeTile();
			if (isNull(safeTile))
			{
				return constants[0] != 0;
			}
		}
		Movement.setDestination(safeTile);
		return constants[1] != 0;
	}

	@Override
	public void reset()
	{
		super.reset();
		this.skullLocation = null;
	}

	private static boolean isGreater(final int a, final int b)
	{
		return a > b;
	}

	static
	{
		initConstants();
		clearGraphicId = SkullDodgeTask.constants[9];
		skullGraphicId = SkullDodgeTask.constants[7];
	}
	private static final int clearGraphicId;
	private static final int skullGraphicId;

	@Subscribe
	public void onGraphicsObjectCreated(final GraphicsObjectCreated event)
	{
		final WorldPoint location = WorldPoint.fromLocal(this.Game, event.getGraphicsObject().getLocation());
		if (isEqual(event.getGraphicsObject().getId(), SkullDodgeTask.skullGraphicId))
		{
			if (isGreater(location.distanceTo(Players.getLocal()), constants[2]))
			{
				return;
			}
			this.skullLocation = location;
			this.dodgeUntilTick = this.Game.getTickCount() + constants[8];
		}
		else if (isEqual(event.getGraphicsObject().getId(), SkullDodgeTask.clearGraphicId) && isNonZero(location.equals(this.skullLocation) ? 1 : 0))
		{
			this.skullLocation = null;
		}
	}

	private static boolean isEqual(final int a, final int b)
	{
		return a == b;
	}

	private static boolean isNull(final Object value)
	{
		return value == null;
	}

	private static boolean isNonZero(final int value)
	{
		return value != 0;
	}

	private static boolean isZero(final int value)
	{
		return value == 0;
	}
}
