/*
 * Each test builds a Wardens room (P1, P2 or P3) from script lines, advances single ticks, and
 * asserts on the client's logged actions or on the set of active prayers. The helpers keep the
 * asserts exact. at turns region-local coordinates into world points. walk builds the exact text
 * the client logs for a walk. tick returns only what a single tick did, from where the player
 * stands. varp 1683 carries the boss id the fight is on, and several tests set it so a task gets
 * past its start check. Sleeper's static hold is cleared before and after every test.
 */
package toa.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import net.runelite.api.GameObject;
import net.runelite.api.GraphicsObject;
import net.runelite.api.NPC;
import net.runelite.api.Prayer;
import net.runelite.api.coords.WorldPoint;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Wardens' jobs (P1 obelisk 15184, P2 15184, P3 15696) run through SquireRennoVel in the stand-in host.
 * Coordinates are local to the region of the last "region" line.
 */
class WardensJobsTest extends HostTest {
	// the hold is static: none from the last test, and none left for the next
	@BeforeEach
	@Override
	void start() throws Exception {
		// The hold is cleared before the plugin starts, so the first tick is not held back by a
		// previous test.
		Sleeper.forceStop();
		super.start();
	}

	@AfterEach
	@Override
	void stop() throws Exception {
		super.stop();
		Sleeper.forceStop();
	}

	private WorldPoint at(int x, int y) {
		// fromRegion adds the region's south-west corner to the offsets. For region 15184 = 59 *
		// 256 + 80, the corner is (59 * 64, 80 * 64) = (3776, 5120), so at(34, 34) is (3810, 5154,
		// 0).
		return WorldPoint.fromRegion(host.client.mapRegions[0], x, y, 0);
	}

	private String walk(int x, int y) {
		// The asserts use List.contains, which needs the whole entry to match, so this text must
		// be exactly what the client logs for a walk.
		return "walk to " + at(x, y);
	}

	/** One tick from where the player stands (no walk left over); the actions taken in it. */
	private List<String> tick() {
		// Dropping the destination stops a walk sent in an earlier tick from moving the player
		// during this one.
		host.client.destination = null;
		host.client.actions.clear();
		host.tick();
		// The log is copied because the next tick clears it, which would otherwise empty the
		// returned list.
		return new ArrayList<>(host.client.actions);
	}

	private static boolean has(List<String> actions, String text) {
		// A substring match, for entries whose full text is not built here, such as "ground item
		// 27277 ..." or prayer lines.
		return actions.stream().anyMatch(a -> a.contains(text));
	}

	private void place(int x, int y) throws Exception {
		host.play("player " + x + " " + y);
	}

	private EnumSet<Prayer> prayers() {
		// Copied into an EnumSet so the comparison with EnumSet.of is a set comparison and ignores
		// the order the client keeps.
		EnumSet<Prayer> active = EnumSet.noneOf(Prayer.class);
		active.addAll(host.client.activePrayers);
		return active;
	}

	private GraphicsObject graphic(int id, int x, int y, int frame) throws Exception {
		host.play("graphics " + id + " " + x + " " + y + " frame=" + frame);
		// Returns the object just added, so a test can change its frame later without spawning a
		// new one.
		return host.client.graphicsObjects.get(host.client.graphicsObjects.size() - 1);
	}

	// ---- 12. Wardens P1, obelisk ----

	@Test
	void chargeSpotWalksToTheStartTileThenToTheChargeTile() throws Exception {
		host.play("region 15184", "player 30 30");
		// From (30, 30) the first move goes to the start tile (34, 34).
		assertTrue(tick().contains(walk(34, 34)));
		place(34, 34);
		host.play("object 45750 Ufo 10 10");
		// The ufo object marks the charge, so the walk now goes to the charge tile one north of
		// the start tile.
		assertTrue(tick().contains(walk(34, 35)));
		// charging and off the start tile: it waits there
		place(30, 30);
		List<String> actions = tick();
		// Neither walk appears: while charging, the task does not pull the player back from (30,
		// 30).
		assertFalse(actions.contains(walk(34, 34)) || actions.contains(walk(34, 35)));
		// the player's death ends the charge: back to the start tile
		host.play("death player");
		assertTrue(tick().contains(walk(34, 34)));
		// with any NPC in the room its check of the blank name throws (ChargeSpotTask.isBossTargeted)
		host.play("npc 11750 Obelisk 30 40");
		assertFalse(has(tick(), walk(34, 34)));
	}

	@Test
	void ufoDodgeStepsToTheNearestUncoveredTile() throws Exception {
		// 44942 marks the fight under way; without it the base's start looks up a blank-named NPC and throws
		// the only tile next to the player that the ufo does not cover and no block takes
		host.play("region 15184", "object 44942 Obelisk 20 20", "player 33 32", "block 32 31", "block 32 32",
				"block 32 33", "block 33 31");
		assertFalse(has(tick(), walk(34, 31)));
		GameObject ufo = new GameObject(45751, "Ufo", at(33, 32));
		// A 2x2 footprint lets the ufo reach the neighbouring tiles as well as the player's own,
		// which leaves only (34, 31) free.
		ufo.setSize(2, 2);
		host.client.objects.add(ufo);
		assertTrue(tick().contains(walk(34, 31)));
		// Once the fight marker is gone, the dodge no longer acts, even with the ufo still there.
		host.client.objects.removeIf(o -> o.getId() == 44942);
		assertFalse(has(tick(), walk(34, 31)));
	}

	@Test
	void obeliskPrayersStopAtTheBlankBossName() throws Exception {
		host.play("region 15184", "player 30 30", "varp 1683 11750", "npc 11750 Obelisk 30 40");
		// varp 1683 holds the obelisk's id here, so the prayer task is on this fight.
		assertFalse(has(tick(), "prayer"));
		assertTrue(host.client.activePrayers.isEmpty());
	}

	@Test
	void obeliskSwappingStopsAtTheBlankMenuOption() throws Exception {
		host.play("region 15184", "player 30 30", "gear obeliskGear 4151", "inv 4151 Whip", "set tickCount 5");
		host.client.actions.clear();
		// The click is let through to the client, and no swap action is logged.
		assertTrue(HostTest.stdout(() -> host.play("click Option Obelisk NPC_SECOND_OPTION")).contains("click passed"));
		assertTrue(host.client.actions.isEmpty());
	}

	@Test
	void attackP1WardenStopsAtTheBlankStrings() throws Exception {
		host.play("region 15184", "player 28 37", "gear mageP2Warden 4151", "inv 4151 Staff", "varp 1683 11753",
				"npc 11753 Warden 28 42 size=3");
		// the base's start check of the blank name throws
		assertFalse(has(tick(), "interact"));
		// past it (fight marked under way), the blank attack action matches no action of the warden
		host.play("varp 1683 11761");
		// A P3 id in varp 1683 gets the attack task past its start check.
		List<String> actions = tick();
		assertFalse(has(actions, "interact"));
		assertFalse(has(actions, "Staff"));
	}

	// ---- 13. Wardens P2 ----

	@Test
	void electricSkullDodgeStopsAtTheWardensBlankName() throws Exception {
		host.play("region 15184", "player 28 38", "varp 1683 11753", "npc 11753 Warden 28 42 size=3");
		graphic(1447, 28, 36, 0);
		// The warden and the skull are both present, yet no walk is sent.
		assertFalse(has(tick(), "walk to"));
	}

	@Test
	void electricSkullDodgePicksATileNextToTheSkullOutsideTheWarden() throws Exception {
		// a P3 id in varp 1683 takes the base past its start check
		host.play("region 15184", "player 28 38", "varp 1683 11761", "npc 11753 Warden 28 37");
		graphic(1447, 28, 36, 0);
		// filterWalks drops prayer and other actions, so the list holds exactly one walk: to (27,
		// 36), a tile next to the skull at (28, 36) that the warden at (28, 37) does not take.
		assertEquals(List.of(walk(27, 36)), filterWalks(tick()));
		// Clears any hold left from the last tick, so the next ticks show only what the tasks
		// decide.
		Sleeper.forceStop();
		// next to the skull it stays, and blocks the safespot's walk to the centre
		place(27, 36);
		assertTrue(filterWalks(tick()).isEmpty());
		// five ticks on, the skull is spent; a far skull is ignored
		for (int i = 0; i < 5; i++) {
			tick();
		}
		graphic(1447, 20, 20, 0);
		// With only a far skull at (20, 20), the safespot task walks back to its centre (28, 37).
		assertEquals(List.of(walk(28, 37)), filterWalks(tick()));
	}

	private static List<String> filterWalks(List<String> actions) {
		List<String> walks = new ArrayList<>(actions);
		walks.removeIf(a -> !a.startsWith("walk to"));
		return walks;
	}

	@Test
	void wardenPrayersFollowTheWardensAnimation() throws Exception {
		host.play("region 15184", "player 28 37", "varp 1683 11753", "npc 11753 Warden 28 42 size=3");
		tick();
		// Before any attack animation, only PIETY is on.
		assertEquals(EnumSet.of(Prayer.PIETY), prayers());
		host.play("anim 11753 9660");
		tick();
		// Animation 9660 adds protect from missiles, and 9661 below switches it to protect from
		// magic.
		assertEquals(EnumSet.of(Prayer.PIETY, Prayer.PROTECT_FROM_MISSILES), prayers());
		host.play("anim 11753 9661");
		tick();
		assertEquals(EnumSet.of(Prayer.PIETY, Prayer.PROTECT_FROM_MAGIC), prayers());
	}

	@Test
	void prayerRulesOfTheWardenPrayers() throws Exception {
		host.play("region 15184", "player 28 37", "varp 1683 11753", "npc 11753 Warden 28 42 size=3", "anim 11753 9660");
		// the player's own animation and the blank game-message texts change nothing
		host.play("anim player 9661", "chat Some_message");
		tick();
		assertEquals(EnumSet.of(Prayer.PIETY, Prayer.PROTECT_FROM_MISSILES), prayers());
		// boosted hitpoints add rapid heal
		host.play("skill HITPOINTS 99 110");
		tick();
		assertEquals(EnumSet.of(Prayer.PIETY, Prayer.PROTECT_FROM_MISSILES, Prayer.RAPID_HEAL), prayers());
		// the idle pose turns all off
		host.client.getLocalPlayer().setPoseAnimation(PrayerTask.IDLE_POSE);
		assertTrue(tick().contains("disable all prayers"));
		// The pose is reset so the idle check does not turn everything off again in the ticks
		// below.
		host.client.getLocalPlayer().setPoseAnimation(0);
		// so do empty prayer points
		host.play("skill PRAYER 99 0");
		assertTrue(tick().contains("disable all prayers"));
		// Prayer points are restored, so the rest of the test runs with prayer available.
		host.play("skill PRAYER 99");
		// the boss bar on another NPC: nothing; the P2 skulls' NPC (11770) counts as the warden's
		host.play("varp 1683 1", "npc 11770 Core 20 20");
		tick();
		assertTrue(host.client.activePrayers.contains(Prayer.PROTECT_FROM_MISSILES));
		host.play("despawn 11770");
		// With 11770 gone and the bar elsewhere, no prayer action is taken.
		assertFalse(has(tick(), "prayer"));
	}

	@Test
	void solidifyDodgeStepsNorthAndHoldsTheSafespot() throws Exception {
		// no warden NPC in the scene: with one the base's check of the blank name throws
		host.play("region 15184", "player 28 37", "projectile 2210 player 10");
		List<String> actions = tick();
		// The projectile aimed at the player's tile makes the dodge step one tile north, to (28,
		// 38).
		assertTrue(actions.contains(walk(28, 38)));
		assertFalse(actions.contains(walk(28, 37)));
		// the safespot task sits out two ticks, then walks back to its centre
		place(28, 38);
		// Two ticks with no walk back while the safespot task waits.
		assertFalse(tick().contains(walk(28, 37)));
		assertFalse(tick().contains(walk(28, 37)));
		assertTrue(tick().contains(walk(28, 37)));
	}

	@Test
	void safespotMovesOffTheCentreOnItsGraphics() throws Exception {
		host.play("region 15184", "player 30 30");
		assertTrue(tick().contains(walk(28, 37)));
		// 2236 at the centre: the east side for six ticks, then the centre again
		place(28, 37);
		graphic(2236, 28, 37, 0);
		for (int i = 0; i < 6; i++) {
			// The player stays on the centre and tick() clears the destination, so the east walk
			// is sent again on each of the six ticks.
			assertTrue(tick().contains(walk(30, 37)), "tick " + i);
		}
		// On the seventh tick the 2236 graphic has run out.
		assertFalse(tick().contains(walk(30, 37)));
		// 2235: it waits while more than four ticks are left, then takes the north-east tile
		graphic(2235, 28, 37, 0);
		for (int i = 0; i < 5; i++) {
			List<String> actions = tick();
			// For five ticks the task neither moves to the north-east tile nor walks back to the
			// centre.
			assertFalse(actions.contains(walk(29, 38)) || actions.contains(walk(28, 37)), "tick " + i);
		}
		// With four ticks or fewer left, it takes the north-east tile (29, 38).
		assertTrue(tick().contains(walk(29, 38)));
		// a game object on the target tile: it stays
		host.play("object 1 Rock 29 38", "player 30 30");
		assertFalse(tick().contains(walk(29, 38)));
	}

	@Test
	void finalPhasePicksUpTheMostValuableItem() throws Exception {
		// the warden gone, its id in varp 1683; an untradable item ranks above any priced one
		host.play("region 15184", "player 28 37", "varp 1683 11755", "tileitem 995 Coins 28 36 1000 price=1000",
				"tileitem 27277 Shadow 28 38 untradable");
		// low hitpoints with nectar at hand: it holds
		host.play("skill HITPOINTS 99 50", "inv 27315 Nectar");
		// At 50 of 99 hitpoints with nectar in the inventory, the loot step holds off.
		assertFalse(has(tick(), "ground item"));
		// Restores full hitpoints, so the loot step can act in the next tick.
		host.play("skill HITPOINTS 99");
		List<String> actions = tick();
		assertTrue(has(actions, "ground item 27277"));
		// The coins, priced at 1000, lose to the untradable item.
		assertFalse(has(actions, "ground item 995"));
		// The pick-up shows up in the unethicalite Inventory view, not only in the action log.
		assertTrue(net.unethicalite.api.items.Inventory.contains(27277));
	}

	// ---- 14. Wardens P3 ----

	@Test
	void attackSkullsAttacksTheSkullThenRetreats() throws Exception {
		host.play("region 15696", "player 32 37", "varp 1683 11762", "npc 11762 Tumeken 32 42 size=5",
				"npc 11772 Skull 23 48");
		List<String> actions = tick();
		assertTrue(has(actions, "interact "));
		assertTrue(has(actions, "-> Skull (11772)"));
		// The logged action names a real option, not null.
		assertFalse(has(actions, "interact null"));
		// the skull phase (11763/11764) under way: it keeps to the reset point
		host.play("varp 1683 11764");
		// During the skull phase the task keeps the player on the reset point (38, 42).
		assertTrue(tick().contains(walk(38, 42)));
		// a skull gone: it retreats while the player moves
		host.client.actions.clear();
		host.play("despawn 11772");
		// The walk appears as soon as the despawn event is posted, with no tick in between, so the
		// retreat comes from the event handler.
		assertTrue(host.client.actions.contains(walk(34, 42)));
	}

	@Test
	void attackSkullsTakesTheNextSkullAfterAnExperienceDrop() throws Exception {
		host.play("region 15696", "player 32 37", "varp 1683 11762", "npc 11762 Tumeken 32 42 size=5",
				"npc 11772 Skull 23 48", "npc 11772 Skull 40 48");
		// The first target is the skull at (23, 48).
		assertTrue(has(tick(), "-> Skull (11772) at " + at(23, 48)));
		// a hitpoints drop is not the skull's hit
		host.play("skill HITPOINTS 99");
		// A drop in hitpoints experience does not move the target on.
		assertTrue(has(tick(), "-> Skull (11772) at " + at(23, 48)));
		host.play("skill RANGED 99");
		// An experience drop in ranged counts as a hit, so the task moves on to the other skull at
		// (40, 48).
		assertTrue(has(tick(), "-> Skull (11772) at " + at(40, 48)));
	}

	@Test
	void attackSkullsLeavesADeadSkullAlone() throws Exception {
		host.play("region 15696", "player 32 37", "varp 1683 11762", "npc 11762 Tumeken 32 42 size=5",
				"npc 11772 Skull 25 46");
		assertTrue(has(tick(), "-> Skull (11772)"));
		host.play("death 11772");
		// The skull died but is still in the scene, and it is no longer attacked.
		assertFalse(has(tick(), "-> Skull (11772)"));
	}

	@Test
	void attackSkullsHoldsWhileALateStrikeCoversTheResetPoint() throws Exception {
		host.play("region 15696", "player 32 37", "varp 1683 11764", "npc 11762 Tumeken 32 42 size=5",
				"npc 11772 Skull 23 48", "graphics 2251 38 42 frame=7");
		// At frame 7 the strike on (38, 42) keeps the task from walking there.
		assertFalse(has(tick(), "walk to"));
		host.client.graphicsObjects.get(0).setFrame(6);
		// The same object set back to frame 6 lets the walk to the reset point go out.
		assertTrue(tick().contains(walk(38, 42)));
	}

	@Test
	void dodgeTilesFollowsTheWardensSlam() throws Exception {
		host.play("region 15696", "player 32 37", "varp 1683 11761", "npc 11761 Elidinis 32 42 size=5", "anim 11761 9677");
		// Slam 9677 sends the player east to (33, 37). Below, 9675 sends it west to (31, 37) and
		// 9679 back to (32, 37).
		assertTrue(tick().contains(walk(33, 37)));
		// each move sits out the next tick, in which the player gets there
		host.play("anim 11761 9675", "tick");
		assertTrue(tick().contains(walk(31, 37)));
		host.play("anim 11761 9679", "tick");
		assertTrue(tick().contains(walk(32, 37)));
		// the kneeling warden: no dodge
		host.play("anim 11761 9685", "tick");
		place(33, 37);
		// During the kneeling animation 9685 there is no slam dodge, even off the centre tile.
		assertFalse(has(tick(), "walk to"));
	}

	@Test
	void sleeperHoldsLowerTasksWhileDodgeTilesWalksBack() throws Exception {
		host.play("region 15696", "player 32 45", "varp 1683 11761", "npc 11761 Elidinis 32 42 size=5");
		// 8 tiles from the centre: walk there and hold the attacks below while running
		assertTrue(tick().contains(walk(32, 37)));
		boolean held = false;
		for (int i = 0; i < 6; i++) {
			// the player runs there; tasks above the hold still run
			host.client.actions.clear();
			// host.tick is used instead of tick(), so the destination stays and the player keeps
			// running toward the centre.
			host.tick();
			assertTrue(has(host.client.actions, "flick prayers"), "tick " + i);
			// Sleeping only needs to show on one of the six ticks.
			held |= "Sleeping".equals(host.plugin.getManager().getCurrentTask());
		}
		assertTrue(held);
		// the hold used up, the lowest task runs again
		assertEquals("Preventing Logout", host.plugin.getManager().getCurrentTask());
	}

	@Test
	void elidinisPrayersFollowItsAnimationsAndSpawns() throws Exception {
		host.play("region 15696", "player 32 37", "varp 1683 11761", "npc 11761 Elidinis 32 42 size=5");
		host.play("anim 11761 9777");
		tick();
		// 9777 first gives protect from missiles, and a repeat of it switches to magic.
		assertEquals(EnumSet.of(Prayer.PIETY, Prayer.PROTECT_FROM_MISSILES), prayers());
		// 9777 alternates
		host.play("anim 11761 9777");
		tick();
		assertEquals(EnumSet.of(Prayer.PIETY, Prayer.PROTECT_FROM_MAGIC), prayers());
		host.play("anim 11761 9772");
		tick();
		// 9772 gives protect from missiles.
		assertEquals(EnumSet.of(Prayer.PIETY, Prayer.PROTECT_FROM_MISSILES), prayers());
		host.play("anim 11761 9774", "npc 11777 Spawn 30 40");
		tick();
		// 9774 together with a spawn of 11777 leaves protect from missiles on.
		assertEquals(EnumSet.of(Prayer.PIETY, Prayer.PROTECT_FROM_MISSILES), prayers());
	}

	@Test
	void tumekenPrayersFollowItsProjectilesAndSpawns() throws Exception {
		host.play("region 15696", "player 32 37", "varp 1683 11762", "npc 11762 Tumeken 32 42 size=5");
		host.play("projectile 2181 player");
		tick();
		// Projectile 2181 at the player gives protect from magic, and 2187 gives protect from
		// missiles.
		assertEquals(EnumSet.of(Prayer.PIETY, Prayer.PROTECT_FROM_MAGIC), prayers());
		host.play("projectile 2187 player");
		tick();
		assertEquals(EnumSet.of(Prayer.PIETY, Prayer.PROTECT_FROM_MISSILES), prayers());
		// another projectile keeps the prayer
		host.play("projectile 1 player");
		tick();
		assertEquals(EnumSet.of(Prayer.PIETY, Prayer.PROTECT_FROM_MISSILES), prayers());
		host.play("npc 11744 Orb 30 40 spotanim=2186");
		tick();
		// An orb spawned with spot animation 2186 switches to protect from magic.
		assertEquals(EnumSet.of(Prayer.PIETY, Prayer.PROTECT_FROM_MAGIC), prayers());
		// Elidinis' handler keeps out of Tumeken's fight
		host.play("anim 11762 9772");
		tick();
		// An Elidinis animation on Tumeken does not touch the prayer.
		assertEquals(EnumSet.of(Prayer.PIETY, Prayer.PROTECT_FROM_MAGIC), prayers());
	}

	@Test
	void dodgeLightningStepsOffADangerTileOnTheRow() throws Exception {
		// the warden's centre (33,44): on row 37, (33,37) is nearest to it, then (34,37)
		host.play("region 15696", "player 32 37", "varp 1683 11761", "npc 11761 Elidinis 31 42 size=5");
		// Frame 5 is past the young frames, so this strike counts as a danger.
		GraphicsObject strike = graphic(2251, 32, 37, 5);
		// only while the warden kneels
		assertFalse(has(tick(), walk(33, 37)));
		host.play("anim 11761 9685");
		// The first free tile on row 37 nearest the warden's centre is (33, 37).
		assertTrue(tick().contains(walk(33, 37)));
		// a tile in danger is passed over
		graphic(2251, 33, 37, 5);
		// With (33, 37) struck too, the next nearest tile, (34, 37), is taken.
		assertTrue(tick().contains(walk(34, 37)));
		// a young strike (frame 4 or less) is no danger
		host.client.graphicsObjects.clear();
		strike.setFrame(4);
		// The list is cleared and the first strike re-added, so only that strike remains, now at
		// frame 4.
		host.client.graphicsObjects.add(strike);
		assertFalse(has(tick(), "walk to"));
	}

	@Test
	void dodgeBoulderStepsNorthOffALateStrike() throws Exception {
		host.play("region 15696", "player 32 37", "varp 1683 11761", "npc 11761 Elidinis 32 42 size=5", "anim 11761 9685");
		GraphicsObject strike = graphic(2251, 32, 37, 8);
		// At frame 8 the strike under the player causes no step yet.
		assertFalse(has(tick(), walk(32, 38)));
		strike.setFrame(9);
		// At frame 9 the player steps one tile north.
		assertTrue(tick().contains(walk(32, 38)));
		// the strike on another tile: no step
		place(31, 37);
		// The player stands on (31, 37), off the struck tile, so no step is taken.
		assertFalse(has(tick(), walk(31, 38)));
	}
}
