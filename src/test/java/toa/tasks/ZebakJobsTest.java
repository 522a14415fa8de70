/*
 * Exercises the Crondis puzzle and Zebak room tasks through full ticks of the plugin. Most tests
 * call zebakRoom, which puts the player in region 15700, sets varp 1683 to Zebak's id 11730 and
 * spawns Zebak as a 5x5 NPC at (20, 30). The checks read host.client.destination (where a walk was
 * sent), the never-cleared action log, the player's tile after several ticks, or the one
 * protection prayer that is on. The wave dodge records its safe tile and the wave in the static
 * WorldState, which is reset after every test. The last test checks BoulderSolution's step tile
 * directly, with no host.
 */
package toa.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.runelite.api.NPC;
import net.runelite.api.Prayer;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs of the Crondis puzzle (region 15698) and Zebak's room (region 15700), run through the plugin as the
 * host starts it. Zebak stands on (20..24, 30..34); the fight is under way (varp 1683 holds Zebak's id).
 */
class ZebakJobsTest extends HostTest {
	private static final int ZEBAK_REGION = 15700;

	@AfterEach
	@Override
	void stop() throws Exception {
		super.stop();
		// WorldState is static, so points and NPCs recorded by one test would otherwise still be
		// there in the next.
		WorldState.reset();
	}

	private void zebakRoom(int x, int y) throws Exception {
		host.play("region " + ZEBAK_REGION, "player " + x + " " + y, "varp 1683 11730", "npc 11730 Zebak 20 30 size=5");
	}

	private static WorldPoint at(int region, int x, int y) {
		// Region 15700 = 61 * 256 + 84 has its south-west corner at (3904, 5376), so at(27, 33) is
		// (3931, 5409, 0).
		return WorldPoint.fromRegion(region, x, y, 0);
	}

	private static WorldPoint at(int x, int y) {
		return at(ZEBAK_REGION, x, y);
	}

	private NPC npc(int id) {
		// A missing NPC makes orElseThrow fail the test instead of returning null.
		return host.client.npcs.stream().filter(n -> n.getId() == id).findFirst().orElseThrow();
	}

	private long actions(String part) {
		// Counts matching entries over the whole test, because the log is not cleared between
		// ticks.
		return host.client.actions.stream().filter(a -> a.contains(part)).count();
	}

	private Prayer protection() {
		// Only the PROTECT_FROM prayer counts, so PIETY or RAPID_HEAL being on does not change the
		// result. The result is null when none is on.
		return host.client.activePrayers.stream().filter(p -> p.name().startsWith("PROTECT_FROM")).findFirst().orElse(null);
	}

	// --- one test a job ---

	@Test
	void runningWaterWalksToTheAnchorAndUsesTheContainerOnThePalmAfterAGameMessage() throws Exception {
		host.play("region 15698", "player 30 30", "varp 1683 11700", "npc 11704 Palm 42 45",
				"object 45403 Water 38 45 actions=Fill", "tick");
		// without the container it looks for the water object first: its name is hidden, so nothing happens
		assertNull(host.client.destination);
		host.play("inv 27295 Container", "tick");
		WorldPoint anchor = at(15698, 40, 45);
		// With the container in the inventory, the walk goes to the anchor tile (40, 45).
		assertEquals(anchor, host.client.destination);

		// The player is placed on the anchor directly instead of waiting for the walk.
		host.client.getLocalPlayer().setWorldLocation(anchor);
		host.play("tick");
		// filling at the water stops at the hidden object name
		assertEquals(0, actions("use Container"));
		// any game message sets the "water needed" flag (the hidden text is blank)
		host.play("chat Anything.", "tick");
		// The game message brings exactly one use of the container on the palm.
		assertEquals(1, actions("use Container (27295) on Palm (11704)"));
	}

	@Test
	void attackZebakAttacksTheBoss() throws Exception {
		zebakRoom(30, 30);
		host.play("tick");
		// the attack action is the task's own hidden literal: a real one, not a blank
		assertEquals(1, actions("-> Zebak (11730)"));
		// The two counts are summed: neither a null option nor a blank one may show up.
		assertEquals(0, actions("interact null") + actions("interact  ->"));
		assertEquals(npc(11730), host.client.getLocalPlayer().getInteracting());
	}

	@Test
	void clearBoulderPositionsEastOfABoulderThenTriesToPushTheJugWithTheHiddenAction() throws Exception {
		zebakRoom(30, 30);
		// Eight ticks give the walk time to reach the boulder's last free east tile.
		host.play("npc 11737 Boulder 30 36", "tick 8");
		// the boulder's east tiles are free: it walks to the last one
		assertEquals(at(33, 36), host.client.getLocalPlayer().getWorldLocation());

		// east tiles covered: it picks a jug solution and, standing behind the jug, pushes it
		host.play("object 45570 Poison 31 36", "object 45570 Poison 32 36", "object 45570 Poison 33 36",
				"npc 11735 Jug 34 40", "player 34 41", "tick 2");
		assertEquals(1, actions("interact null -> Jug (11735)"));
	}

	@Test
	void dodgeWaveWalksToASafeTileAndRecordsItForTheOverlay() throws Exception {
		zebakRoom(27, 20);
		host.play("npc 11738 Wave 27 45", "tick");
		WorldPoint safe = WorldState.getFirstPoint();
		assertTrue(safe != null && host.client.destination != null);
		WorldArea zebak = npc(11730).getWorldArea();
		// A safe tile has a smaller y than the wave's row 45.
		assertTrue(safe.getY() < at(27, 45).getY(), "on the far side of the wave's row");
		assertTrue(safe.distanceTo(at(27, 33)) <= 6, "near the safe point");
		// Both checks are needed: not in Zebak's melee reach, and more than one tile from his
		// area.
		assertTrue(!zebak.isInMeleeDistance(safe) && zebak.distanceTo2D(safe) > 1, "out of Zebak's reach");
		// The wave is the only NPC recorded for the overlay.
		assertEquals(List.of(npc(11738)), WorldState.getNpcs());
	}

	@Test
	void zebakPrayersProtectByProjectile() throws Exception {
		zebakRoom(30, 30);
		host.play("tick");
		// Missiles is the default protection before any projectile.
		assertEquals(Prayer.PROTECT_FROM_MISSILES, protection());
		host.play("projectile 2181 player 3", "tick");
		assertEquals(Prayer.PROTECT_FROM_MAGIC, protection());
		host.play("projectile 2187 player 3", "tick");
		// Each projectile switches the prayer: 2181 to magic, 2187 back to missiles.
		assertEquals(Prayer.PROTECT_FROM_MISSILES, protection());
	}

	@Test
	void moveOffPoisonStepsToAClearTile() throws Exception {
		zebakRoom(30, 30);
		host.client.specEnabled = true; // keeps "Moving to center" (same priority, listed later) out
		// The player's tile and both of its row neighbours are covered, so a clear tile must be
		// off row 30.
		host.play("object 45570 Poison 30 30", "object 45572 Poison 31 30", "object 45570 Poison 29 30", "tick");
		WorldPoint to = host.client.destination;
		assertTrue(to != null && to.distanceTo(at(30, 30)) <= 2);
		// The destination is within two tiles and has no object on it.
		assertTrue(host.client.objects.stream().noneMatch(o -> o.getWorldLocation().equals(to)));
	}

	@Test
	void moveToCenterWalksToTheCenterTile() throws Exception {
		zebakRoom(30, 30);
		host.play("tick 5");
		// Five ticks bring the player within two tiles of the centre tile (25, 31).
		assertTrue(host.client.getLocalPlayer().getWorldLocation().distanceTo(at(25, 31)) <= 2);
	}

	@Test
	void dodgePoisonSplatLeavesTheSplashArea() throws Exception {
		zebakRoom(30, 30);
		host.play("projectile 1555 player 3", "tick");
		WorldPoint to = host.client.destination;
		// the 5x5 area around the target tile is dangerous
		assertTrue(Math.abs(to.getX() - at(30, 30).getX()) > 2 || Math.abs(to.getY() - at(30, 30).getY()) > 2);
		// It also keeps more than four tiles from Zebak.
		assertTrue(to.distanceTo(npc(11730)) > 4);
	}

	@Test
	void avoidBloodCloudRunsAwayFromTheCloud() throws Exception {
		zebakRoom(30, 30);
		host.play("npc 11743 Blood_cloud 31 31", "tick");
		WorldPoint to = host.client.destination;
		// The player starts one tile from the cloud and must end farther away than that.
		assertTrue(to.distanceTo(at(31, 31)) > at(30, 30).distanceTo(at(31, 31)));
		assertEquals("Avoiding Blood Cloud", host.plugin.getManager().getCurrentTask());
	}

	@Test
	void escapeWaterStopsAtTheHiddenObjectName() throws Exception {
		zebakRoom(40, 40);
		// the centre tile (30, 30) is shut in: neither walkable nor an obstacle
		host.play("block 29 30", "block 31 30", "block 30 29", "block 30 31", "block 29 29", "block 31 31",
				"block 29 31", "block 31 29", "object 45000 Water 35 35", "tick");
		assertEquals(0, actions("Water"));
		// No walk goes out to the water tile at (35, 35).
		assertFalse(at(35, 35).equals(host.client.destination));
	}

	// --- rules the jobs rest on ---

	@Test
	void zebakPrayersTurnToMagicTwoTicksAfterTheGraphicWhileZebakIsAboveAQuarter() throws Exception {
		// full health bar (scale 30)
		host.play("region " + ZEBAK_REGION, "player 30 30", "varp 1683 11730", "npc 11730 Zebak 20 30 size=5 hp=30",
				"tick", "graphics 377 30 30", "tick");
		assertEquals(Prayer.PROTECT_FROM_MISSILES, protection());
		host.play("tick");
		// Magic comes on in the second tick after graphic 377, then missiles come back in the tick
		// after that.
		assertEquals(Prayer.PROTECT_FROM_MAGIC, protection());
		host.play("tick");
		assertEquals(Prayer.PROTECT_FROM_MISSILES, protection());

		// 23 %
		host.play("despawn 11730", "npc 11730 Zebak 20 30 size=5 hp=7", "graphics 377 30 30", "tick 2");
		assertEquals(Prayer.PROTECT_FROM_MISSILES, protection());
	}

	@Test
	void dodgeWaveStepsOnlyWhenTheWaveIsNextToThePlayer() throws Exception {
		zebakRoom(27, 28);
		// two or three tiles away: nothing to do
		host.play("npc 11738 Wave 27 31", "tick");
		assertNull(host.client.destination);
		// one tile away: one step out of its way (away from the row above)
		npc(11738).setWorldLocation(at(27, 29));
		host.play("tick");
		// One row away: the step goes to (27, 27), one tile south, away from the wave's side.
		assertEquals(at(27, 27), host.client.destination);
	}

	@Test
	void dodgeWaveFromBelowStepsUp() throws Exception {
		// a wave turned away from orientation 0 comes from the rows at or below the player
		zebakRoom(27, 28);
		// Orientation 1024 is half of RuneLite's 2048-unit turn, so the wave faces the other way
		// and the step goes north to (27, 29).
		host.play("npc 11738 Wave 27 27 orientation=1024", "tick");
		assertEquals(at(27, 29), host.client.destination);
	}

	@Test
	void moveToCenterHoldsWhileAProjectileFlies() throws Exception {
		// lands on a far tile after two ticks
		zebakRoom(30, 30);
		host.play("projectile 1555 player 2 40 40", "tick 2");
		// acted comes from HostTest. For the two ticks the projectile is in the air, no walk to
		// the centre goes out.
		assertFalse(acted("walk to " + at(25, 31)));
		host.play("tick");
		assertTrue(acted("walk to " + at(25, 31)));
	}

	@Test
	void poisonSplatsAndBloodCloudsOnlyMoveThePlayerWhenInDanger() throws Exception {
		zebakRoom(30, 30);
		host.client.specEnabled = true; // keeps "Moving to center" out
		// a beam lands on another tile, a cloud three tiles away: no move
		host.play("projectile 2194 player 3 33 33", "npc 11743 Blood_cloud 33 30", "tick");
		assertNull(host.client.destination);
		// a beam on the player's tile covers that tile only: one step is enough
		host.play("projectile 2194 player 3 30 30", "tick");
		WorldPoint to = host.client.destination;
		// Only the player's own tile is hit, so a single step to a neighbouring tile is enough.
		assertTrue(!to.equals(at(30, 30)) && to.distanceTo(at(30, 30)) == 1);
	}

	@Test
	void clearBoulderAvoidsHazardTilesNextToTheBoulder() throws Exception {
		zebakRoom(30, 30);
		host.client.specEnabled = true; // keeps "Moving to center" out
		// Poison on (33, 36) makes (32, 36) the last free east tile, and the player already stands
		// on it.
		host.play("npc 11737 Boulder 30 36", "object 45570 Poison 33 36", "player 32 36", "tick");
		// the last free east tile is (32, 36): standing there, it waits
		assertNull(host.client.destination);
	}

	@Test
	void boulderSolutionStandsBehindTheJugAwayFromWhereItGoes() {
		NPC boulder = new NPC(11737, "Boulder", at(30, 36));
		// in the boulder's row: behind the jug along x
		NPC east = new NPC(11735, "Jug", at(34, 36));
		// The step tile is one past the jug on the side away from where it goes. A jug at (34, 36)
		// pushed toward (30, 36) gives (35, 36).
		assertEquals(at(35, 36), new BoulderSolution(boulder, east, at(30, 36), false, false).getStepDestination());
		// in the boulder's column, pushed to the boulder: behind it along y
		NPC north = new NPC(11735, "Jug", at(30, 40));
		// A jug at (30, 40) pushed south to (30, 36) gives (30, 41).
		assertEquals(at(30, 41), new BoulderSolution(boulder, north, at(30, 36), false, false).getStepDestination());
		// pushed to a tile beside the boulder in the jug's row: along x
		NPC northEast = new NPC(11735, "Jug", at(33, 39));
		// A jug at (33, 39) pushed west to (31, 39) gives (34, 39).
		assertEquals(at(34, 39), new BoulderSolution(boulder, northEast, at(31, 39), false, false).getStepDestination());
		// diagonal: behind it on both axes
		assertEquals(at(34, 40), new BoulderSolution(boulder, northEast, at(31, 37), true, false).getStepDestination());
	}
}
