/*
 * Walks the player to a free tile beside the NPC from getNpc, but only when the task is neither
 * eligible nor engaged and getCandidates is empty. The tile is chosen around the NPC area, skips
 * getExcluded, and is ranked by closeness to the path toward getOrigin. A move is issued only when
 * that tile is more than two tiles away. The static block builds northSpot and southSpot from the
 * constants table once per class load.
 */
package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.coords.RegionPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name="Moving to best spot", priority=20)
public class MoveToBestSpot
		extends AbstractSwarmTask
{
	private static final RegionPoint southSpot;
	private static final RegionPoint northSpot;
	private static int[] constants;
	
	static
	{
		initConstants();
		// initConstants must come first, because these constructions read constants, which is null
		// until it has run.
		northSpot = new RegionPoint(MoveToBestSpot.constants[3], MoveToBestSpot.constants[4], MoveToBestSpot.constants[0], MoveToBestSpot.constants[5]);
		southSpot = new RegionPoint(MoveToBestSpot.constants[3], MoveToBestSpot.constants[6], MoveToBestSpot.constants[0], MoveToBestSpot.constants[5]);
	}
	
	@Inject
	protected MoveToBestSpot(Client client, DeathItemHelper helper, TOAConfig config)
	{
		super(client, helper, config, SwarmMode.ATTACK);
	}
	
	@Override
	protected boolean execute()
	{
		Players.getLocal();
		final NPC brew = getNpc();
		if (isNull(brew))
		{
			// This and every other exit return the constants[0] flag; an issued move returns the
			// constants[1] flag, which is true because constants[1] is one.
			return MoveToBestSpot.constants[0] != 0;
		}
		// Either state, or a non-empty candidate list, ends the call; the search goes on only when
		// all three are absent.
		if (isZero(this.isEligible() ? 1 : 0) && !isNonZero(this.isEngaged() ? 1 : 0))
		{
			if (isZero(this.getCandidates().isEmpty() ? 1 : 0))
			{
				return MoveToBestSpot.constants[0] != 0;
			}
		}
		else
		{
			return MoveToBestSpot.constants[0] != 0;
		}
		// Read once before the stream so every tile is ranked against the same list and origin.
		// The NPC area is grown by one tile, tiles inside the area itself are dropped, and ties on
		// path distance fall back to straight-line distance to origin.
		final List<WorldPoint> excluded = this.getExcluded();
		final WorldPoint origin = this.getOrigin();
		
		// Nearest free, walkable tile in melee range of the NPC, closest to the path towards the origin
		final WorldPoint available = brew.getWorldArea().offset(MoveToBestSpot.constants[1]).toWorldPointList().stream()
				.filter(point -> (isZero(brew.getWorldArea().contains(point) ? 1 : 0)) ? (MoveToBestSpot.constants[1] != 0) : (MoveToBestSpot.constants[0] != 0))
				.filter(point -> brew.getWorldArea().isInMeleeDistance(point))
				.filter(Reachable::isWalkable)
				.filter(point -> (isZero(excluded.contains(point) ? 1 : 0)) ? (MoveToBestSpot.constants[1] != 0) : (MoveToBestSpot.constants[0] != 0))
				.min(Comparator.comparingDouble((WorldPoint point) -> point.distanceToPath(client, origin)).thenComparing(point -> point.distanceTo2DHypotenuse(origin)))
				.orElse(null);
		// Moves only when the tile is more than two tiles from the player by distanceTo2D: at 3
		// tiles the destination is set, at 2 or nearer the player is treated as already there.
		if (isNotNull(available) && !isAtMost(available.distanceTo2D(Players.getLocal().getWorldLocation()), MoveToBestSpot.constants[2]))
		{
			Movement.setDestination(available);
			return MoveToBestSpot.constants[1] != 0;
		}
		return MoveToBestSpot.constants[0] != 0;
	}
	
	private static boolean isNonZero(final int n) {
		return n != 0;
	}

	private static boolean isNull(final Object o) {
		return o == null;
	}
	
	private static boolean isZero(final int n) {
		return n == 0;
	}
	
	private static boolean isNotNull(final Object o) {
		return o != null;
	}
	
	private static void initConstants() {
		constants = new int[7];
		MoveToBestSpot.constants[0] = (6 + 78 - -109 + 33 ^ 30 + 17 - -86 + 32) & (0x9a ^ 0x83 ^ (0x76 ^ 0x28) ^ -" ".length());
		MoveToBestSpot.constants[1] = " ".length();
		MoveToBestSpot.constants[2] = "  ".length();
		MoveToBestSpot.constants[3] = 0xbf ^ 0x9d;
		MoveToBestSpot.constants[4] = 0xa9 ^ 0x8a;
		MoveToBestSpot.constants[5] = ~0x488b & 0x7fdf;
		MoveToBestSpot.constants[6] = 0xf ^ 0x1a ^ (0x2b ^ 0x23);
	}
	
	private static boolean isAtMost(final int val1, final int val2) {
		return val1 <= val2;
	}
}
