/*
 * Moves the local player away from the objects near the NPC from getNpc while the player carries
 * spotAnimId, but only on the tick of the NPC's attack animation or the next. Each execute call
 * first records when that animation was last seen. It then takes its target from nearestSpot,
 * which steps through the spots list. Only when that yields nothing does it scan tiles around the
 * player, ranked by distanceScore. moveCounter counts issued moves and is cleared by reset and
 * whenever the spot animation is absent.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;
import java.util.List;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.Point;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GameObjectSpawned;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(
        name = "Moving away from all dung",
        priority = 40,
        register = true,
        blocking = true
)
public class MoveAwayFromDung extends AbstractSwarmTask
{
	private static final int attackAnimId = 0x67fe & ~0x4294;
	private static final int spotAnimId = 158 + 147 - 204 + 144;
	private static int[] constants;
	
	/**
	 * Reading constants here works because the static block runs when the class is initialised,
	 * before any instance field initialiser; the start value matches the one reset restores.
	 */
	private int moveCounter = constants[0];
	/**
	 * Stays 0 until an attack animation is seen, so until then the tick gap is large and execute
	 * exits before moving.
	 */
	private int lastAnimTick;
	
	static {
		// Must run before anything reads constants, which is null until it has run.
		initConstants();
	}
	
	@Inject
	protected MoveAwayFromDung(Client client, DeathItemHelper deathItemHelper, TOAConfig config) {
		super(client, deathItemHelper, config, SwarmMode.ATTACK);
	}
	
	@Override
	protected boolean execute() {
		final Player player = client.getLocalPlayer();
		if (isNull(player)) {
			// Every early exit returns this same constants[0] flag; only a set destination returns
			// the constants[3] flag, which is true because constants[3] is one.
			return MoveAwayFromDung.constants[0] != 0;
		}
		// Refreshed on every call while the animation plays, so lastAnimTick holds the latest tick
		// it was seen.
		if (isEqual(getNpc().getAnimation(), MoveAwayFromDung.attackAnimId)) {
			lastAnimTick = client.getTickCount();
		}
		// Without the spot animation there is nothing to move away from: the count is cleared and
		// the call ends before setActive.
		if (isZero(player.hasSpotAnim(MoveAwayFromDung.spotAnimId) ? 1 : 0)) {
			moveCounter = MoveAwayFromDung.constants[0];
			return MoveAwayFromDung.constants[0] != 0;
		}
		setActive(MoveAwayFromDung.constants[0] != 0);
		// Acts only within one tick of the animation: seen at tick 100, a call at tick 101 gives a
		// gap of 1 and goes on, while tick 102 gives 2 and exits.
		if (isGreaterThan(client.getTickCount() - lastAnimTick, MoveAwayFromDung.constants[3])) {
			return MoveAwayFromDung.constants[0] != 0;
		}
		// The spots cycle comes first; the tile scan runs only when nearestSpot returns null, for
		// example when spots is empty.
		WorldPoint bestSpot = nearestSpot();
		if (bestSpot == null) {
			final List<TileObject> objects = getDungObjects();
			// Scans the player area grown by constants[4]. A tile more than three tiles from the
			// NPC passes the first filter through the constants[3] branch; it must then be outside
			// melee distance of every object from getDungObjects and be walkable. The highest
			// distanceScore wins, so a tile with no qualifying object scores constants[5] and
			// beats any scored tile.
			bestSpot = player.getWorldArea().offset(MoveAwayFromDung.constants[4]).toWorldPointList().stream()
					.filter(point -> (isGreaterThan(getNpc().getWorldLocation().distanceTo(point), MoveAwayFromDung.constants[7]))
							? (MoveAwayFromDung.constants[3] != 0)
							: (MoveAwayFromDung.constants[0] != 0))
					.filter(point -> objects.stream()
							.noneMatch(object -> object.getWorldLocation().toWorldArea().isInMeleeDistance(point)))
					.filter(Reachable::isWalkable)
					.max(Comparator.comparingInt(this::distanceScore))
					.orElse(null);
		}
		if (isNull(bestSpot)) {
			return MoveAwayFromDung.constants[0] != 0;
		}
		Movement.setDestination(bestSpot);
		// Adds one per issued move; reset and the spot-animation exit set it back.
		moveCounter += MoveAwayFromDung.constants[3];
		return MoveAwayFromDung.constants[3] != 0;
	}
	
	@Override
	public void reset() {
		moveCounter = MoveAwayFromDung.constants[0];
	}
	
	private static void initConstants() {
		constants = new int[8];
		MoveAwayFromDung.constants[0] = (120 + 53 - 140 + 97 ^ 8 + 152 - 122 + 153)
				& (152 + 110 - 217 + 120 ^ 97 + 50 - 60 + 65 ^ -" ".length());
		MoveAwayFromDung.constants[1] = ~0x4294 & 0x67fe;
		MoveAwayFromDung.constants[2] = 158 + 147 - 204 + 144;
		MoveAwayFromDung.constants[3] = " ".length();
		MoveAwayFromDung.constants[4] = 0xd1 ^ 0xa0 ^ (0x6e ^ 0x15);
		MoveAwayFromDung.constants[5] = ~0 & 0x7fffffff;
		MoveAwayFromDung.constants[6] = ~0x42b & 0xb5eb;
		MoveAwayFromDung.constants[7] = "   ".length();
	}
	
	private static boolean isEqual(final int val1, final int val2) {
		return val1 == val2;
	}
	
	@Subscribe
	public void onGameObjectSpawned(final GameObjectSpawned event) {
		if (isEqual(event.getGameObject().getId(), MoveAwayFromDung.constants[6])) {
		}
	}
	
	private static boolean isGreaterThan(final int val1, final int val2) {
		return val1 > val2;
	}
	
	private static boolean isNull(final Object obj) {
		return obj == null;
	}
	
	private static boolean isNotSame(final Object first, final Object second) {
		return first != second;
	}
	
	private static boolean isZero(final int n) {
		return n == 0;
	}
	
	private static boolean isNonZero(final int n) {
		return n != 0;
	}
	
	// Sum of the distances from the point to the two nearest dung objects next to the NPC
	private int distanceScore(final WorldPoint point) {
		final NPC npc = getNpc();
		// Only objects with id constants[6] lying in melee distance of the NPC area count; with
		// none, the score is constants[5], the largest int.
		final TileObject closest = TileObjects.getNearest(point, object -> (isEqual(object.getId(), MoveAwayFromDung.constants[6])) && (isNonZero(npc.getWorldArea().isInMeleeDistance(object.getWorldLocation()) ? 1 : 0)) ? (MoveAwayFromDung.constants[3] != 0) : (MoveAwayFromDung.constants[0] != 0));
		if (isNull(closest)) {
			return MoveAwayFromDung.constants[5];
		}
		// isNotSame compares references, so the second search skips the exact object found first.
		// Objects 2 and 3 tiles away score 5, and a lone object 2 tiles away scores 2.
		final TileObject secondClosest = TileObjects.getNearest(point, candidate -> (isEqual(candidate.getId(), MoveAwayFromDung.constants[6])) && (isNonZero(npc.getWorldArea().isInMeleeDistance(candidate.getWorldLocation()) ? 1 : 0)) && (isNotSame(candidate, closest)) ? (MoveAwayFromDung.constants[3] != 0) : (MoveAwayFromDung.constants[0] != 0));
		if (isNull(secondClosest)) {
			return point.distanceTo(closest.getWorldLocation());
		}
		return point.distanceTo(closest.getWorldLocation()) + point.distanceTo(secondClosest.getWorldLocation());
	}
	
	// Returns the spot that follows the one the player stands on, or else the one nearest to the player
	private WorldPoint nearestSpot() {
		// Starting at the largest int lets the first spot at any real distance become the best.
		int minDist = MoveAwayFromDung.constants[5];
		WorldPoint bestPoint = null;
		Point bestSpot = null;
		for (final Point p : spots) {
			final WorldPoint point = toWorldPoint(p);
			final WorldPoint me = Players.getLocal().getWorldLocation();
			// Standing exactly on a spot returns the next one at once, so repeated calls walk the
			// list in order.
			if (isNonZero(me.equals(point) ? 1 : 0)) {
				final int index = spots.indexOf(p) + MoveAwayFromDung.constants[3];
				return toWorldPoint(spots.get(index % spots.size()));
			}
			if (isLessThan(me.distanceTo(point), minDist)) {
				minDist = me.distanceTo(point);
				bestPoint = point;
				bestSpot = p;
			}
		}
		if (isNull(bestPoint)) {
			return null;
		}
		// The modulo wraps past the end: with four spots and the nearest at index 3, (3 + 1) % 4
		// gives index 0. An empty list never gets here because bestPoint stays null.
		final int index = spots.indexOf(bestSpot) + MoveAwayFromDung.constants[3];
		return toWorldPoint(spots.get(index % spots.size()));
	}
	
	private static boolean isLessThan(final int val1, final int val2) {
		return val1 < val2;
	}
}
