/*
 * Drives the plugin's Apmeken puzzle and Ba-Ba jobs with host.play scripts that set the region,
 * player, NPCs, objects, graphics, varbits and ticks. After each run it checks what the fake
 * client recorded: actions, active prayers, worn items and the player's tile. The helpers build
 * world points in region 15188, count and fetch "walk to" actions, and check the equipment. Setup
 * lines have to come before the "tick" that lets the tasks run. Graphics and objects stay in the
 * client until a test clears them.
 */
package toa.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.EnumSet;
import net.runelite.api.Prayer;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.client.eventbus.Subscribe;
import org.junit.jupiter.api.Test;

/** Apmeken puzzle (region 15186) and Ba-Ba (region 15188) jobs, each through the started plugin. */
class BabaJobsTest extends HostTest {
	private static final int BABA = 15188;

	/**
	 * Expected walk targets are built on plane 0 from the same region-local x,y the scripts use,
	 * so they match the "walk to" strings the client records.
	 */
	private static WorldPoint at(int x, int y) {
		return WorldPoint.fromRegion(BABA, x, y, 0);
	}

	private long walks() {
		return host.client.actions.stream().filter(a -> a.startsWith("walk to")).count();
	}

	private String lastWalk() {
		// The reduce keeps only the last walk, and the method gives null when there was none.
		return host.client.actions.stream().filter(a -> a.startsWith("walk to")).reduce((a, b) -> b).orElse(null);
	}

	private boolean wears(int id) {
		// Empty equipment slots are null and are skipped before the id is compared.
		return Arrays.stream(host.client.equipment.getItems()).anyMatch(i -> i != null && i.getId() == id);
	}

	/** Ba-Ba (2x2) at 33,33 of region 15188, shown on the boss health bar (varp 1683). */
	private void baba(int id, String... more) throws Exception {
		host.play("region 15188", "player 30 30", "npc " + id + " Ba-Ba 33 33 size=2 actions=Attack", "varp 1683 " + id);
		// The extra lines run after the boss setup, so they can replace setup values, such as
		// moving the player with "player 20 30".
		host.play(more);
	}

	// ---- one test a job: Apmeken puzzle ----

	@Test
	void pillarVentRepairsThePillarTheGraphicFallsNearest() throws Exception {
		// with no vent in the scene the graphic decides nothing, and ObjectTask.execute goes on without its target object
		String out = play("region 15186", "player 30 30", "object 45494 Pillar 32 32 actions=Repair", "graphics 2134 31 31", "tick");
		assertFalse(out.contains("[eventbus] PillarVentTask") || out.contains("(PillarVentTask) threw"));
		assertFalse(acted("interact"));
		// Once a vent exists, the same graphic at 31,31 leads to the pillar at 32,32 being
		// repaired in place with its Repair action.
		out = play("object 45499 Vent 28 28", "graphics 2134 31 31", "tick");
		assertFalse(out.contains("(PillarVentTask) threw"));
		assertTrue(acted("interact Repair -> object Pillar (45494)"));
		assertFalse(acted("walk to"));
	}

	@Test
	void baboonDodgeStopsAtBlankBaboonNameInItsRunTask() throws Exception {
		String out = play("region 15186", "player 30 30", "object 45499 Vent 20 20", "npc 11709 Baboon 31 31 anim=9742", "tick");
		assertFalse(out.contains("(BaboonDodgeTask) threw"));
		assertEquals(WorldPoint.fromRegion(15186, 30, 30, 0), host.client.getLocalPlayer().getWorldLocation());
		assertFalse(acted("walk to"));
	}

	@Test
	void baboonPrayersDisableWithoutBaboonsThenStopAtBlankNameInShouldDisablePrayers() throws Exception {
		host.play("region 15186", "player 30 30", "tick");
		// With no baboon in the room, the first tick turns every prayer off.
		assertTrue(acted("disable all prayers"));
		host.client.activePrayers.add(Prayer.PROTECT_FROM_MAGIC);
		String out = play("npc 11709 Baboon 33 33", "anim 11709 9746", "tick");
		assertTrue(out.contains("(BabboonPrayerHandler) threw java.lang.NullPointerException"));
		// The magic prayer added by hand is still the only active prayer, so the handler changed
		// nothing.
		assertEquals(EnumSet.of(Prayer.PROTECT_FROM_MAGIC), host.client.activePrayers);
	}

	// ---- one test a job: Ba-Ba ----

	@Test
	void babaPrayerFlicksMeleeAndNeverSwitchesToMissiles() throws Exception {
		baba(11778, "tick");
		// No weapon is equipped here, and this form gets melee protection paired with Piety.
		assertEquals(EnumSet.of(Prayer.PROTECT_FROM_MELEE, Prayer.PIETY), host.client.activePrayers);
		// the missile switch now listens for graphic 2111, but finds Ba-Ba's area by a blank name
		assertTrue(BabaPrayerTask.class.getMethod("onGraphicsObjectCreated", GraphicsObjectCreated.class).isAnnotationPresent(Subscribe.class));
		assertFalse(play("graphics 2111 33 33", "tick").contains("[eventbus] BabaPrayerTask"));
		assertEquals(EnumSet.of(Prayer.PROTECT_FROM_MELEE, Prayer.PIETY), host.client.activePrayers);
	}

	@Test
	void attackBabaWearsGearThenStopsAtBlankAttackAction() throws Exception {
		baba(11778, "gear babaAttackStyle 4151", "inv 4151 Abyssal_whip 1 actions=Wield", "tick");
		assertTrue(wears(4151));
		assertTrue(acted("interact null -> Ba-Ba (11778)"));
		assertNull(host.client.getLocalPlayer().getInteracting());
	}

	@Test
	void attackBaboonsStopsAtBlankBaboonName() throws Exception {
		host.play("region 15188", "player 30 30", "npc 11709 Baboon 30 32 actions=Attack", "gear babaBaboonAttackStyle 11785",
				"inv 11785 Armadyl_crossbow 1 actions=Wield", "tick");
		assertFalse(acted("interact"));
		assertFalse(wears(11785));
	}

	@Test
	void boulderDashRunsToTheMiddleOnProgressDropThenStopsAtBlankPotionName() throws Exception {
		// With 50 of 100, the level is 2 by the thresholds tested below, and nobody walks yet.
		baba(11778, "player 20 30", "varbit 6100 100", "varbit 6099 50", "tick");
		assertEquals(0, walks());
		host.play("varbit 6099 20", "tick");
		// After the ratio drops to 20 (level 3), the player at 20,30 is sent to 22,29.
		assertEquals("walk to " + at(22, 29), lastWalk());
		// any inventory item meets the ranging potion lookup by a blank name first
		long before = walks();
		assertTrue(play("inv 2444 Ranging_potion(4)", "tick").contains("(BoulderDashTask) threw java.lang.NullPointerException"));
		assertEquals(before, walks());
	}

	@Test
	void moveNextToRubbleStopsAtBlankRubbleName() throws Exception {
		String out = play("region 15188", "player 30 30", "npc 11781 Rubble 32 30", "chat The_rubble_falls.", "tick", "despawn 11781");
		assertTrue(out.contains("(MoveNextToRubbleTask) threw java.lang.NullPointerException"));
		assertTrue(out.contains("[eventbus] MoveNextToRubbleTask.onNpcDespawned threw java.lang.NullPointerException"));
		assertFalse(acted("walk to"));
	}

	@Test
	void dodgeFloorTilesStepsOffTheCentreAwayFromHazards() throws Exception {
		baba(11778, "graphics 1448 30 36", "graphics 2111 26 36", "graphics 2111 30 32", "tick");
		// The candidate tiles 26,36, 34,36, 30,32 and 30,40 are each four tiles from the 1448
		// graphic at 30,36. Graphics 2111 cover 26,36 and 30,32, so 34,36 is chosen.
		assertEquals("walk to " + at(34, 36), lastWalk());
	}

	@Test
	void dodgeBoulderStepsWestOffAFallingBoulder() throws Exception {
		baba(11778, "graphics 2251 30 30", "tick");
		assertEquals("walk to " + at(29, 30), lastWalk());
	}

	@Test
	void redXCycleStopsRunInsideBabaThenWalksToTheNearerFixedTile() throws Exception {
		// The player stands on Ba-Ba's 2x2 footprint (33..34), run is on with 5 energy, and 80 of
		// 100 gives level 1.
		baba(11778, "config redX true", "set runEnabled true", "set runEnergy 5", "player 33 33", "varbit 6100 100", "varbit 6099 80", "tick");
		// run off and the attack by a blank action (no click)
		assertTrue(acted("toggle run off"));
		assertTrue(acted("interact null -> Ba-Ba (11778)"));
		host.play("tick 3");
		// Three ticks later run is back on and the walk goes to 22,36.
		assertTrue(host.client.runEnabled);
		assertEquals("walk to " + at(22, 36), lastWalk());
	}

	// ---- the rules the jobs rest on ----

	@Test
	void babaPrayerRules() throws Exception {
		// the offensive prayer follows the weapon's style
		baba(11778, "equip 20997 Twisted_bow WEAPON", "tick");
		// A Twisted bow swaps Piety for Rigour while melee protection stays.
		assertEquals(EnumSet.of(Prayer.PROTECT_FROM_MELEE, Prayer.RIGOUR), host.client.activePrayers);
		// standing idle, without prayer points, or with Ba-Ba off the health bar: all prayers off
		host.client.getLocalPlayer().setPoseAnimation(PrayerTask.IDLE_POSE);
		host.play("tick");
		assertTrue(host.client.activePrayers.isEmpty());
		host.client.getLocalPlayer().setPoseAnimation(808);
		host.play("tick");
		assertFalse(host.client.activePrayers.isEmpty());
		host.play("skill PRAYER 99 0", "tick");
		assertTrue(host.client.activePrayers.isEmpty());
		host.play("skill PRAYER 99", "varp 1683 0", "tick");
		assertTrue(host.client.activePrayers.isEmpty());
	}

	@Test
	void floorTilesDodgePicksTheNearestSafeWalkableTileAndOnlyWithHazards() throws Exception {
		// With 34,36 and 30,32 unsafe and 26,36 blocked, only 30,40 is left among the four tiles.
		baba(11778, "graphics 1448 30 36", "graphics 2111 34 36", "graphics 2111 30 32", "block 26 36", "tick");
		assertEquals("walk to " + at(30, 40), lastWalk());
		long before = walks();
		host.play("graphics 2111 30 40", "tick");
		// Once 30,40 is covered too, no candidate is safe and no new walk is made.
		assertEquals(before, walks());
		host.client.graphicsObjects.removeIf(g -> g.getId() == 2111);
		host.play("tick");
		// With every 2111 graphic removed there are no hazards, so the dodge does not run.
		assertEquals(before, walks());
	}

	@Test
	void boulderDodgeOnlyForAnEarlyBoulderOnThePlayerOutsideBaba() throws Exception {
		// The boulder lands beside the player rather than under them, so no dodge follows.
		baba(11778, "graphics 2251 31 30", "tick");
		host.client.graphicsObjects.clear();
		// Frame 46 is too late to dodge. The next case puts the player inside Ba-Ba's footprint.
		host.play("graphics 2251 30 30 frame=46", "tick");
		host.client.graphicsObjects.clear();
		host.play("player 33 33", "graphics 2251 33 33", "tick");
		assertEquals(0, walks());
		host.client.graphicsObjects.clear();
		host.play("player 30 30", "graphics 2251 30 30 frame=45", "tick");
		// Only frame 45 on the player's tile outside Ba-Ba leads to the step west to 29,30.
		assertEquals("walk to " + at(29, 30), lastWalk());
	}

	@Test
	void progressLevelThresholds() throws Exception {
		RedXCycleTask task = (RedXCycleTask) host.plugin.getManager().getTasks().stream()
				.filter(t -> t instanceof RedXCycleTask).findFirst().orElseThrow();
		// Each pair is {percent of 6099 over 6100, expected level}. The pairs test both sides of
		// each cut: 67 and 66, then 34 and 33.
		int[][] cases = {{67, 1}, {66, 2}, {34, 2}, {33, 3}};
		for (int[] c : cases) {
			host.play("varbit 6100 100", "varbit 6099 " + c[0]);
			assertEquals(c[1], task.getProgressLevel(), c[0] + "%");
		}
	}

	@Test
	void attackBabaHoldsOffWhileBabaRollsBoulders() throws Exception {
		baba(11780, "tick");
		// In form 11780 the attack job does not even try a click.
		assertFalse(acted("interact"));
	}

	@Test
	void boulderDashWalksToTheWestWaypointThenAttacksTheWestmostBoulder() throws Exception {
		baba(11780, "set runEnergy 5", "player 20 30", "npc 11783 Boulder 35 32 actions=Attack", "npc 11783 Boulder 38 32 actions=Attack");
		host.play("spotanim player 245", "tick");
		assertTrue(host.client.runEnabled);
		// After spotanim 245, run is turned on despite 5 energy, and the player at 20,30 heads for
		// the west waypoint 28,32.
		assertEquals("walk to " + at(28, 32), lastWalk());
		host.play("player 30 32", "tick");
		// From 30,32 the boulder with the smaller x (35) is attacked, not the one at 38.
		assertTrue(acted("interact null -> Boulder (11783) at " + at(35, 32)));
		assertFalse(acted("interact null -> Boulder (11783) at " + at(38, 32)));
	}
}
