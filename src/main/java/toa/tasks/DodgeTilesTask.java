/*
 * Walks the player to one of three tiles on a single row according to the nearest NPC's animation.
 * execute first sends the player back to the centre tile when more than three tiles away with no
 * phase active, then follows getTargetTile. When no target applies, it makes a single walk to the
 * left tile's column on the current row. The moved flag guards that one-off walk, and reset clears
 * it.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Point;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Dodging tiles", priority = 50, blocking = true)
public class DodgeTilesTask extends AbstractToaTask
{
	/**
	 * Each animation id selects one row tile in getTargetTile; any other animation gives no
	 * target.
	 */
	private static final int leftTileAnimation = 9675;
	private static final int centerTileAnimation = 9679;

	private boolean moved = false;

	@Inject
	private Sleeper sleeper;

	private static final int rightTileAnimation = 9677;
	/**
	 * All three tiles share y 37 and lie one x apart; toWorldPoint converts them when they are
	 * used.
	 */
	private static final Point leftTile = new Point(31, 37);
	private static final Point centerTile = new Point(32, 37);
	private static final Point rightTile = new Point(33, 37);

	@Inject
	protected DodgeTilesTask(final Client client, final PluginContext context, final TOAConfig config)
	{
		super(client, context, config);
	}

	@Override
	public void reset()
	{
		moved = false;
	}

	@Override
	public boolean execute()
	{
		if (isAnimating())
		{
			return false;
		}

		final var local = Players.getLocal().getWorldLocation();
		final var center = toWorldPoint(centerTile);
		// distanceTo gives Integer.MAX_VALUE when the planes differ, which also triggers the walk
		// back.
		final var distance = center.distanceTo(local);

		// Walk back towards the centre tile when too far from it
		if (!isAnimating() && !isPhaseActive() && distance > 3)
		{
			// The sleep is half the distance with integer division, so 5 tiles gives sleep(2)
			// before the walk.
			sleeper.sleep(distance / 2);
			Movement.setDestination(center);
			return true;
		}

		if (isPhaseActive() || isAnimating())
		{
			return false;
		}

		final var target = getTargetTile();

		// Walks only when the chosen tile differs from the current one; null means no NPC or no
		// matching animation.
		if (target != null && !local.equals(target))
		{
			Movement.setDestination(target);
			sleep(1);
			return true;
		}

		// The fallback walk keeps the current row and takes the left tile's x, and it runs once
		// until reset clears moved.
		if (!moved)
		{
			final var left = toWorldPoint(leftTile);
			Movement.setDestination(new WorldPoint(left.getWorldX(), local.getWorldY(), local.getPlane()));
			sleep(1);
			moved = true;
			return true;
		}

		return false;
	}

	public WorldPoint getTargetTile()
	{
		// Returns null when no NPC is found, so execute falls through to the fallback walk.
		final NPC npc = findNearestNpc();
		if (npc == null)
			return null;

		final var animation = npc.getAnimation();
		if (animation == leftTileAnimation)
			return toWorldPoint(leftTile);
		if (animation == centerTileAnimation)
			return toWorldPoint(centerTile);
		if (animation == rightTileAnimation)
			return toWorldPoint(rightTile);

		return null;
	}
}
