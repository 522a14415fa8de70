package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import net.runelite.api.Client;
import net.runelite.api.GraphicsObject;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Dodging falling boulder", priority = 5)
public class BoulderDodgeTask extends BabaTask
{
	@Inject
	protected BoulderDodgeTask(final Client client, final DeathItemHelper deathItemHelper, final TOAConfig config)
	{
		super(client, deathItemHelper, config);
	}

	private static int[] numbers;

	static {
		initNumbers();
	}

	private static boolean greaterThan(int t, int tarIndex) {
		return t > tarIndex;
	}

	private static boolean notEqual(int i, int tarIndex) {
		return i != tarIndex;
	}

	private static void initNumbers() {
		numbers = new int[5];
		numbers[0] = (0xd2 ^ 0x96) & ~(0xef ^ 0xab);
		numbers[1] = ~0x4430 & 0x4cfb;
		numbers[2] = 0x79 ^ 0x54;
		numbers[3] = " ".length();
		numbers[4] = -" ".length();
	}

	private static boolean isTrue(int value) {
		return value != 0;
	}

	@Override
	public boolean isReady()
	{
		final NPC r = findNearestNpc();
		if (isNotNull(r) && !isTrue(r.getWorldArea()
				.contains(Players.getLocal()) ? 1 : 0))
		{
			int onBoulderTile = numbers[0];
			for (final GraphicsObject o : clientAccess.getGraphicsObjects())
			{
				final WorldPoint location = WorldPoint.fromLocal(clientAccess, o.getLocation());
				if (notEqual(o.getId(), numbers[1]))
				{
					"".length();
					if (((0x13 ^ 0x40) & ~(0xda ^ 0x89)) < 0)
					{
						return ((0x11 ^ 0) & ~(0x39 ^ 0x28) & 1) != 0;
					}
					continue;
				}
				if (greaterThan(o.getFrame(), numbers[2]))
				{
					"".length();
					if (" ".length() == "  ".length())
					{
						return ((0xd0 ^ 0x90) & ~(0xf2 ^ 0xb2) & 1) != 0;
					}
					continue;
				}
				if (!isTrue(location.equals(Players.getLocal().getWorldLocation()) ? 1 : 0))
				{
					"".length();
					if (-"  ".length() >= 0)
					{
						return ((202 + 54 - 246 + 209 ^ 20 + 182 - 191 + 174)
								& (0x95 ^ 0x81 ^ (0xc0 ^ 0xb6) ^ -" ".length()) & 1) != 0;
					}
					continue;
				}
				onBoulderTile = numbers[3];
				"".length();
				if ((0x75 ^ 0x70) <= 0)
				{
					return ((0xae ^ 0xa4) & ~(0x25 ^ 0x2f) & 1) != 0;
				}
				break;
			}
			if (isTrue(onBoulderTile))
			{
				Movement.setDestination(Players.getLocal()
						.getWorldLocation()
						.dx(numbers[4]));
				return numbers[3] != 0;
			}

			return numbers[0] != 0;
		}

		return numbers[0] != 0;
	}

	private static boolean isNotNull(Object object) {
		return object != null;
	}
}
