/*
 * When the local player stands still on one of the tiles returned by `getHazardTiles(8)` and no
 * dodge is pending, moves the player one tile up the y axis if that tile is walkable. `run`
 * returns true only when it sets a movement destination; every other path returns false.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Set;
import java.util.stream.Stream;

import net.runelite.api.Client;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Dodging ba-ba boulder", priority = 101)
public class DodgeBaBaBoulderTask extends HazardTask2
{
	/**
	 * Holds 0, 8 and 1; booleans become 1 or 0 through it, so `constants[0] != 0` reads false and
	 * `constants[2] != 0` reads true.
	 */
	private static int[] constants;

	static {
		initConstants();
	}
	private static void initConstants() {constants = new int[3];
														constants[0] = 0;
														constants[1] = 8;
														constants[2] = 1;
													}
	@Inject
	protected DodgeBaBaBoulderTask(
		Client client,
		DeathItemHelper death,
		TOAConfig config
	)
	{
		super(client, death, config);
	}

	@Override
	public boolean run()
	{
		// A moving player is already dodging or walking, so no new destination is set.
		if (isNonZero(Players.getLocal().isMoving() ? constants[2] : constants[0])) return (constants[0] != 0);
		if (isNonZero(this.hasPendingDodge() ? constants[2] : constants[0])) return (constants[0] != 0);

		Set<WorldPoint> tiles = this.getHazardTiles(constants[1]);
		if (isNonZero(tiles.isEmpty() ? constants[2] : constants[0])) return (constants[0] != 0);

		WorldPoint local = Players.getLocal().getWorldLocation();

		// Not standing on a hazard tile means there is nothing to dodge.
		if (isZero(tiles.contains(local) ? constants[2] : constants[0])) return (constants[0] != 0);
		else if (isNonZero(Players.getLocal().isMoving() ? constants[2] : constants[0])) return (constants[0] != 0);
		else
		{
			// The only candidate is the tile one step higher in y; no other direction is tried.
			WorldPoint selected = Stream.of(local.dy(constants[2])).filter(Reachable::isWalkable).findFirst().orElse(null);

			// Null when that tile is not walkable, so the player stays put.
			if (isNull(selected)) return (constants[0] != 0);
			else
			{
				Movement.setDestination(selected);
				return (constants[2] != 0);
			}
		}
	}
	private static boolean isZero(int a) {
		return a == 0;
	}

	private static boolean isNull(Object a) {
		return a == null;
	}

	private static boolean isNonZero(int a) {
		return a != 0;
	}
}
