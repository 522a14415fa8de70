/*
 * Reads which cells of a grid around a corner marker hold the switch object, stores that as a
 * bitmask, and turns it into a set of world tiles to walk to. The static initializer builds the
 * corner table and the per-bit mask table once. On each game tick, while solved is false and a
 * ground object with groundObjectId is interactable, solve() finds the corner, reads the lit mask
 * and derives the targets. isDone() then sends movement toward one target per call. Switch spawn
 * and despawn events and reset() set solved again, and reset() also clears the mask and the
 * targets.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.runelite.api.Client;
import net.runelite.api.GroundObject;
import net.runelite.api.Point;
import net.runelite.api.Scene;
import net.runelite.api.Tile;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GameObjectDespawned;
import net.runelite.api.events.GameObjectSpawned;
import net.runelite.api.events.GameTick;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

/**
 * Solves the light puzzle by walking to the target tiles worked out from the current light state.
 */
@TaskDesc(
	name = "Solving light puzzle",
	register = true,
	priority = 5,
	blocking = true
)
public class LightPuzzleTask2 extends WardenTask2 {
	/**
	 * Filled only by initConstants(); every other static table reads from it, so it must be filled
	 * before they are built.
	 */
	private static int[] constants;

	/**
	 * Per-bit patterns; computeTargets XORs masks[bit] into its result for each cell whose bit is
	 * clear in litMask, so entries must follow the same bit order as the grid mapping.
	 */
	private static final int[]    masks;

	/**
	 * Candidate scene coordinates of the grid's anchor corner, checked in order by findStartPoint;
	 * the first one holding the ground object wins.
	 */
	private static final Point[]  corners;

	private static final int      groundObjectId, switchObjectId;

	private static void initConstants() {
		constants = new int[24];
		constants[0] = -1;
		constants[1] = 1;
		constants[2] = (0x2d ^ 0x7c) & ~(0x7b ^ 0x2a);
		constants[3] = ~0x885 & 0xb9cd;
		constants[4] = 0xcf ^ 0xc7;
		constants[5] = -(~0x119 & 0x979) & (~0x4480 & 0xfdff);
		constants[6] = 3;
		constants[7] = "  ".length();
		constants[8] = 0xa9 ^ 0xad;
		constants[9] = 0xe0 ^ 0xc4;
		constants[10] = 0x53 ^ 0x4b ^ (0x34 ^ 0x14);
		constants[11] = 0x9f ^ 0xb3;
		constants[12] = 0x7d ^ 0x4b ^ "   ".length();
		constants[13] = 0x17 ^ 0x62;
		constants[14] = 27 + 42 - 23 + 95 + (0x3b ^ 0x5e) - (136 + 55 - 39 + 40) + (62 + 59 - 59 + 74);
		constants[15] = (7 ^ 0x28) + (0xe9 ^ 0x81) - -(0x11 ^ 0x17) + (0x56 ^ 0x66);
		constants[16] = 8 + 69 - -30 + 99;
		constants[17] = 0xf7 ^ 0x80 ^ (0xa1 ^ 0xa5);
		constants[18] = 132 + 97 - 100 + 42 ^ 10 + 148 - -1 + 15;
		constants[19] = (0x79 ^ 0x44) + (0x9a ^ 0xbf) - (0x7f ^ 0x24) + (161 + 111 - 206 + 106);
		constants[20] = 0xaf ^ 0xa9;
		constants[21] = 0x9f ^ 0xb2 ^ (0x55 ^ 0x25);
		constants[22] = 0x71 ^ 0x76;
		constants[23] = (0x10 ^ 0x5a) + (0x7f ^ 0x64) - -(0x54 ^ 0x72) + (0x57 ^ 0x74);
	}

	static {
		// Must run first, because every assignment below indexes into constants.
		initConstants();
		groundObjectId = constants[5];
		switchObjectId = constants[3];
		corners = new Point[constants[8]];
		corners[constants[2]] = new Point(constants[9], constants[10]);
		corners[constants[1]] = new Point(constants[9], constants[11]);
		corners[constants[7]] = new Point(constants[12], constants[10]);
		corners[constants[6]] = new Point(constants[12], constants[11]);
		masks = new int[constants[4]];
		masks[constants[2]] = constants[13];
		masks[constants[1]] = constants[14];
		masks[constants[7]] = constants[15];
		masks[constants[6]] = constants[16];
		masks[constants[8]] = constants[17];
		masks[constants[18]] = constants[19];
		masks[constants[20]] = constants[21];
		masks[constants[22]] = constants[23];
	}

	/**
	 * Starts at constants[0]; solve() overwrites it before computeTargets reads it.
	 */
	private int litMask = constants[0];

	private boolean solved;

	/**
	 * Empty until solve() finds a corner; isDone() treats an empty set as nothing to walk to.
	 */
	private Set<WorldPoint> targets;

	@Inject
	protected LightPuzzleTask2(Client client, TaskContext context, TOAConfig config, RoomData roomData) {
		super(client, context, config, roomData);
		this.targets = Collections.emptySet();
	}

	@Override
	public void reset() {
		solved = constants[2] != 0;
		litMask = constants[0];
		targets = Collections.emptySet();
	}

	@Subscribe
	public void onGameObjectSpawned(GameObjectSpawned event) {
		if (isEqual(event.getGameObject().getId(), switchObjectId)) {
			solved = constants[2] != 0;
		}
	}

	@Subscribe
	public void onGameObjectDespawned(GameObjectDespawned event) {
		if (isEqual(event.getGameObject().getId(), switchObjectId)) {
			solved = constants[2] != 0;
		}
	}

	/**
	 * Recomputes only while solved is false and shouldSkip() reports a reachable ground object, so
	 * a finished solve is not repeated until an event or reset() changes solved.
	 */
	@Subscribe
	public void onGameTick(GameTick event) {
		if (isZero(solved ? 1 : 0) && isNonZero(shouldSkip() ? 1 : 0)) {
			solve();
		}
	}

	@Override
	public boolean shouldSkip() {
		// True when any ground object with groundObjectId can be interacted with, as judged by
		// Reachable.
		return TileObjects.getAll(new int[] { groundObjectId })
			.stream()
			.anyMatch(Reachable::isInteractable);
	}

	@Override
	public boolean isPaused() {
		return (isEqual(
			TileObjects.getAll(new int[] { switchObjectId })
				.size(), constants[4]) ? constants[1] : constants[2] & 1) != 0;
	}

	@Override
	public int getTargetLevel() {
		return TileObjects.getNearest(new int[] { groundObjectId })
			.getWorldX();
	}

	@Override
	public boolean isDone() {
		// HashSet order is unspecified, so which target comes first is arbitrary; the set is never
		// shrunk here, so the same target may be chosen on every call.
		WorldPoint target = targets.stream()
			.findFirst()
			.orElse(null);

		if (isNull(target)) {
			return constants[2] != 0;
		}

		Movement.setDestination(target);
		return constants[1] != 0;
	}

	/**
	 * When no corner holds the ground object it returns without touching any state, so solved
	 * keeps its value and the next tick tries again.
	 */
	private void solve() {
		final Scene       scene  = game2.getScene();
		final Tile[][][]  tiles  = scene.getTiles();
		final Tile[][]    level  = tiles[game2.getPlane()];
		final Point       loc    = findStartPoint(level);
		if (isNull(loc)) {
			return;
		}

		// Order matters: computeTargets reads the litMask field, so litMask must be assigned
		// before computeTargets runs.
		solved  = constants[1] != 0;
		litMask = computeLitMask(level, loc);
		targets = computeTargets(loc);
	}

	private Point findStartPoint(Tile[][] level) {
		// Tiles are indexed as level[x][y] in scene coordinates on the current plane.
		for (final Point point : corners) {
			final GroundObject object = level[point.getX()][point.getY()]
				.getGroundObject();

			if (isNotNull(object) && isEqual(object.getId(), groundObjectId)) {
				return point;
			}
		}
		return null;
	}

	/**
	 * Sets a bit when that bit's grid cell holds a game object with switchObjectId; cells are
	 * constants[7] tiles apart, with x growing and y shrinking away from the start corner.
	 */
	private int computeLitMask(Tile[][] level, Point start) {
		int mask = constants[2];

		for (int bit = constants[2]; isLess(bit, constants[4]); bit++) {
			// bits 0..7 map onto a 3x3 grid, skipping the centre cell
			final int normBit = isGreater(bit, constants[6]) ? bit + constants[1] : bit;
			final int xOff    = normBit % constants[6];
			final int yOff    = normBit / constants[6];
			final int x       = start.getX() + xOff * constants[7];
			final int y       = start.getY() - yOff * constants[7];

			final Tile    tile  = level[x][y];
			final TileObject[] objs  = tile.getGameObjects();
			// Null entries in the tile's object array are dropped before ids are compared.
			final boolean hasLit = isNonZero(Arrays.stream(objs)
				.filter(Objects::nonNull)
				.mapToInt(TileObject::getId)
				.anyMatch(i -> (
					isEqual(i, switchObjectId) ? constants[1] : constants[2] & 1) != 0) ? 1 : 0);

			if (hasLit) {
				mask |= constants[1] << bit;
			}
		}

		return mask;
	}

	/**
	 * Starts from constants[2] and XORs in masks[bit] for every cell whose lit bit is clear, so
	 * overlapping patterns cancel out; the set bits of the result name the cells to step on.
	 */
	private Set<WorldPoint> computeTargets(Point start)
	{

		int correct = constants[2];

		for (int bit = constants[2]; isLess(bit, constants[4]); bit++) {
			final int mask = constants[1] << bit;
			if (isNotEqual(litMask & mask, mask)) {
				correct ^= masks[bit];
			}
		}

		final Set<WorldPoint> set = new HashSet<>();

		for (int bit = constants[2]; isLess(bit, constants[4]); bit++) {
			final int mask = constants[1] << bit;

			if (isEqual(correct & mask, mask)) {
				// Uses the same bit-to-cell mapping as computeLitMask, so a target lands on the
				// same cell whose state was read.
				final int normBit = isGreater(bit, constants[6])
					? bit + constants[1]
					: bit;

				final int xOff    = normBit % constants[6];
				final int yOff    = normBit / constants[6];

				// WorldPoint.fromScene turns the scene coordinates on the current plane into a
				// world position.
				set.add(WorldPoint.fromScene(game2,
					start.getX() + xOff * constants[7],
					start.getY() - yOff * constants[7],
					game2.getPlane()));
			}
		}

		return set;
	}

	private static boolean isLess(final int value1, final int value2) {
		return value1 < value2;
	}

	private static boolean isGreater(final int value1, final int value2) {
		return value1 > value2;
	}

	private static boolean isEqual(final int value1, final int value2) {
		return value1 == value2;
	}

	private static boolean isZero(final int value) {
		return value == 0;
	}

	private static boolean isNotEqual(final int value1, final int value2) {
		return value1 != value2;
	}

	private static boolean isNonZero(final int value) {
		return value != 0;
	}

	private static boolean isNull(final Object value) {
		return value == null;
	}

	private static boolean isNotNull(final Object value) {
		return value != null;
	}
}
