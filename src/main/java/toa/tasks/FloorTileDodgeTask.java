package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import net.runelite.api.Client;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Dodging floor tiles", priority = 105, blocking = true)
public class FloorTileDodgeTask extends BabaTask
{
	private static final int objectId;
	private static int[] numbers;
	private static final List<Integer> hazardIds;

	static
	{
		initNumbers();
		objectId = numbers[6];
		hazardIds = List.of(numbers[7]);
	}

	@Inject
	protected FloorTileDodgeTask(final Client client, final DeathItemHelper deathItemHelper, final TOAConfig config)
	{
		super(client, deathItemHelper, config);
	}

	@Override
	public boolean isReady()
	{
		if (isTrue(ConfigHolder.redX() ? 1 : 0))
		{
			return numbers[0] != 0;
		}

		final List<WorldPoint> hazards = new ArrayList<>();
		final AtomicReference<LocalPoint> safeSpot = new AtomicReference<>(null);

		clientAccess.getGraphicsObjects().forEach(o -> {
			if (isTrue(hazardIds.contains(o.getId()) ? 1 : 0))
			{
				hazards.add(WorldPoint.fromLocal(clientAccess, o.getLocation()));
			}

			if (isEqual(o.getId(), numbers[6]))
			{
				safeSpot.set(o.getLocation());
			}
		});

		if (isTrue(hazards.isEmpty() ? 1 : 0) || isNull(safeSpot.get()))
		{
			return numbers[0] != 0;
		}

		WorldPoint p = WorldPoint.fromLocal(clientAccess, safeSpot.get());
		// Nearest walkable tile four tiles away on either axis that is not a hazard
		final WorldPoint dodge = Stream.of(p.dx(4), p.dx(-4), p.dy(4), p.dy(-4))
			.filter(b -> isZero(hazards.contains(b) ? 1 : 0))
			.filter(Reachable::isWalkable)
			.min(Comparator.comparingInt(x -> x.distanceTo(Players.getLocal())))
			.orElse(null);

		if (isNull(dodge))
		{
			return numbers[0] != 0;
		}

		Movement.setDestination(dodge);
		return numbers[2] != 0;
	}

	private static boolean isZero(int i) {
		return i == 0;
	}

	private static boolean isTrue(int value) {
		return value != 0;
	}

	private static boolean isNull(final Object object) {
		return object == null;
	}

	private static void initNumbers() {
		numbers = new int[8];
		numbers[0] = "  ".length() & ("  ".length() ^ -" ".length());
		numbers[1] = 0x5a ^ 0x17 ^ (0xfe ^ 0xb7);
		numbers[2] = " ".length();
		numbers[3] = -(0x79 ^ 0x5d ^ (0x10 ^ 0x30));
		numbers[4] = "  ".length();
		numbers[5] = "   ".length();
		numbers[6] = -(~0x26 & 0x6277) & (~4 & 0x67fc);
		numbers[7] = ~0x5280 & 0x5abf;
	}

	private static boolean isEqual(int id, int objectId) {
		return id == objectId;
	}
}
