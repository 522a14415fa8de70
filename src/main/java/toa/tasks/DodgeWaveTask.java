package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.coords.RegionPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Dodging wave", priority = 150, blocking = true)
public class DodgeWaveTask extends AbstractBossTask
{
	private static final RegionPoint safePoint = new RegionPoint(0x1b, 0x21, 0x0, 0x3d54);

	@Inject
	protected DodgeWaveTask(Client client, PluginContext ctx, TOAConfig config)
	{
		super(client, ctx, config, AttackStyle.WAVE);
	}

	private static boolean isZero(int i)
	{
		return i == 0;
	}

	private static boolean isGreater(int i, int i2)
	{
		return i > i2;
	}

	private static boolean isLess(int i, int i2)
	{
		return i < i2;
	}

	private int distanceToSafePoint(WorldPoint location)
	{
		return location.distanceTo(nearestInstancePoint(safePoint));
	}

	private static boolean isAtMost(int i, int i2)
	{
		return i <= i2;
	}

	private static boolean isEqual(int i, int i2)
	{
		return i == i2;
	}

	private static boolean isNonZero(int i)
	{
		return i != 0;
	}

	private static boolean isNull(Object a)
	{
		return a == null;
	}

	/**
	 * Also true when there are no NPCs at all. The result chooses which rows count as targets, the
	 * step direction and which side of the target's row the search below accepts.
	 */
	private boolean noNpcOrientedZero()
	{
		return getAllNpcs().stream().noneMatch(npc -> isZero(npc.getOrientation()));
	}

	private static boolean isAtLeast(int i, int i2)
	{
		return i >= i2;
	}

	/**
	 * Returns true when movement was issued or the player is far enough from the boss's east edge,
	 * false when there is nothing to do or no usable tile.
	 */
	@Override
	public boolean performAttack()
	{
		Player local = Players.getLocal();

		List<NPC> allNpcs = getAllNpcs();
		List<TileObject> objects = getHazardObjects();
		NPC targetNpc;

		// With no NPC at orientation zero, take the nearest NPC at or below the player's y
		if (isNonZero(noNpcOrientedZero() ? 1 : 0))
		{
			targetNpc = allNpcs.stream().filter(npc -> isAtMost(npc.getWorldY(), local.getWorldY())).min(Comparator.comparingInt(npc -> npc.getWorldLocation().distanceTo2D(local.getWorldLocation()))).orElse(null);
		}
		else
		{
			// Otherwise take the nearest NPC at or above the player's y
			targetNpc = allNpcs.stream().filter(npc -> isAtLeast(npc.getWorldY(), local.getWorldY())).min(Comparator.comparingInt(npc -> npc.getWorldLocation().distanceTo2D(local.getWorldLocation()))).orElse(null);
		}

		// If the NPC is null, then go to the safe location
		if (isNull(targetNpc))
		{
			// More than 7 tiles from the safe point: walk there over tiles with no hazard objects
			// and report true. Within 7 tiles nothing is done.
			if (isGreater(distanceToSafePoint(Players.getLocal().getWorldLocation()), intConstants[0]))
			{
				walkTo(nearestInstancePoint(safePoint)
						, tile -> isZero(isObjectAt(objects, tile) ? 1 : 0));
				return intConstants[1] != 0;
			}
			else
			{
				return intConstants[2] != 0;
			}
		}

		// NPCs in the same row as the target NPC
		List<NPC> fireNpcs = allNpcs.stream().filter(npc -> isEqual(npc.getWorldY(), targetNpc.getWorldY())).collect(Collectors.toList());

		WorldArea bossArea = getNearestBoss().getWorldArea();
		int bossEast = bossArea.getX() + bossArea.getWidth();
		// For example, a boss at x 100 with width 5 gives bossEast 105; a player at x 96 is 9
		// away, more than 8, so the result is true.
		if (isNonZero(fireNpcs.stream().noneMatch(npc -> isEqual(npc.getWorldX(), local.getWorldX())) ? 1 : 0))
		{
			// None of them in the player's column: report whether the player is far from the boss's east edge
			if (isGreater(Math.abs(bossEast - local.getWorldX()), intConstants[3]))
			{
				return intConstants[1] != 0;
			}
			else
			{
				return intConstants[2] != 0;
			}
		}

		WorldState.setNpcs(fireNpcs);

		int step;

		// Step direction along the y axis depends on the NPCs' orientation
		if (isNonZero(noNpcOrientedZero() ? 1 : 0))
		{
			// step is +1 when targets come from rows at or below the player and -1 when they come
			// from rows at or above, so a step leads away from the target's row.
			step = intConstants[1];
		}
		else
		{
			step = intConstants[4];
		}

		// Beyond 3 tiles the player repositions near the safe point. At 2 or 3 tiles nothing is
		// done. At 1 tile or less the player steps.
		if (isGreater(targetNpc.distanceTo(local), intConstants[5]))
		{
			// Whether every tile in the player's column next to the player is valid and close to the safe spot
			WorldPoint currentLocation = Players.getLocal().getWorldLocation();
			// offset(1) on the one-tile area gives 3x3. Keeping the player's x leaves the tiles at
			// y-1, y and y+1, and each must be valid and within 7 of the safe point.
			boolean columnIsSafe = currentLocation.toWorldArea().offset(intConstants[1]).toWorldPointList().stream().filter(tile -> isEqual(tile.getWorldX(), currentLocation.getWorldX())).allMatch(tile -> isNonZero(isValidAttackTile(tile) ? 1 : 0) && isAtMost(distanceToSafePoint(tile), intConstants[0]));

			if (isZero(columnIsSafe ? 1 : 0))
			{
				// Nearest valid tile near the safe spot, on the far side of the target's row, with a clear and walkable column
				WorldPoint bestTile = nearestInstancePoint(safePoint).toWorldArea().offset(intConstants[6]).toWorldPointList().stream().filter(tile -> isAtMost(distanceToSafePoint(tile), intConstants[6])).filter(tile ->
				{
					if (isNonZero(noNpcOrientedZero() ? 1 : 0))
					{
						return isGreater(tile.getWorldY(), targetNpc.getWorldY());
					}
					else
					{
						return isLess(tile.getWorldY(), targetNpc.getWorldY());
					}
				}).filter(tile -> tile.toWorldArea().offset(intConstants[1]).toWorldPointList().stream().filter(worldPoint1 -> isEqual(worldPoint1.getWorldX(), tile.getWorldX())).noneMatch(worldPoint1 -> isObjectAt(objects, worldPoint1))).filter(tile -> tile.toWorldArea().offset(intConstants[1]).toWorldPointList().stream().filter(worldPoint1 -> isEqual(worldPoint1.getWorldX(), tile.getWorldX())).allMatch(Reachable::isWalkable)).filter(this::isValidAttackTile).filter(Reachable::isWalkable).min(Comparator.comparingInt(tile -> tile.distanceTo(local))).orElse(null);

				// Can't find a good tile
				if (isNull(bestTile))
				{
					return intConstants[2] != 0;
				}

				WorldState.setFirstPoint(bestTile);

				// Already standing on bestTile counts as no work and returns false.
				if (isZero(bestTile.equals(currentLocation) ? 1 : 0))
				{
					walkTo(bestTile, tile -> isZero(isObjectAt(objects, tile) ? 1 : 0));
				}
				else
				{
					return intConstants[2] != 0;
				}

				return intConstants[1] != 0;
			}
			else
			{
				return intConstants[2] != 0;
			}
		}
		else if (isGreater(targetNpc.distanceTo(local), intConstants[1]))
		{
			return intConstants[2] != 0;
		}
		else
		{
			// Step along the y axis; while moving, the opposite way and twice as far
			if (isNonZero(local.isMoving() ? 1 : 0))
			{
				// With step +1 while moving, the target is dy(-2).
				Movement.walkTo(local.getWorldLocation().dy(step * intConstants[7]));
			}
			else
			{
				Movement.walkTo(local.getWorldLocation().dy(step));
			}
		}

		return intConstants[1] != 0;
	}

	private static int[] intConstants;

	private static void initIntConstants()
	{
		intConstants = new int[11];
		intConstants[0] = 0x98 ^ 0x9f;
		intConstants[1] = 0x56bd ^ 0x56bc;
		intConstants[2] = 0x0;
		intConstants[3] = 0x8;
		intConstants[4] = -0x1;
		intConstants[5] = 0x3;
		intConstants[6] = 0x6;
		intConstants[7] = -0x2;
		intConstants[8] = 0x1b;
		intConstants[9] = 0x21;
		intConstants[10] = 0x3d54;
	}

	static
	{
		initIntConstants();
	}

}
