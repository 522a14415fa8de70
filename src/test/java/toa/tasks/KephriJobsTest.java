package toa.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import net.runelite.api.Prayer;
import net.runelite.api.coords.WorldPoint;
import org.junit.jupiter.api.Test;

/** Scabaras puzzle (region 14162) and Kephri (region 14164) jobs, each through the started plugin. */
class KephriJobsTest extends HostTest {
	private static final int SCABARAS = 14162;
	private static final int KEPHRI = 14164;

	private static WorldPoint at(int region, int x, int y) {
		return WorldPoint.fromRegion(region, x, y, 0);
	}

	private <T> T task(Class<T> type) {
		return type.cast(host.plugin.getManager().getTasks().stream().filter(type::isInstance).findFirst().orElseThrow());
	}

	private OverlayData overlayData() {
		return host.injector.getInstance(OverlayData.class);
	}

	private boolean interactedWith(String name) {
		return host.client.actions.stream().anyMatch(a -> a.startsWith("interact") && a.contains("-> " + name + " "));
	}

	/** The Scabaras room with the player west of the column marker 45335. */
	private void scabaras(String... more) throws Exception {
		host.play("region 14162", "player 10 34", "object 45335 Marker 12 40");
		host.play(more);
	}

	/** Kephri (11719, 5x5) fought in region 14164, shown on the boss health bar (varp 1683). */
	private void kephri(int id, String... more) throws Exception {
		host.play("region 14164", "player 26 30", "npc " + id + " Kephri 30 30 size=5 actions=Attack", "varp 1683 " + id);
		host.play(more);
	}

	// ---- one test a job: Scabaras puzzle ----

	@Test
	void matchPuzzleRecordsColumnThenStopsAtHiddenAction() throws Exception {
		scabaras("ground 45000 Tile 14 30 actions=Search", "tick");
		// RangedWardenPhase recorded the marker column; the matching tile is looked up by a blank action: no click
		assertEquals(at(SCABARAS, 12, 40).getX(), overlayData().getTargetX());
		assertFalse(acted("interact"));
	}

	@Test
	void pressureOrderQueuesLitPlatesThenStopsAtHiddenName() throws Exception {
		scabaras("object 45341 Plate 14 34", "object 45341 Plate 16 36", "object 45341 Plate 14 34", "tick");
		// the plates are queued in the order they lit (a plate lit again is not queued twice) ...
		assertEquals(List.of(at(SCABARAS, 14, 34), at(SCABARAS, 16, 36)), List.copyOf(overlayData().getPointQueue()));
		// ... but the reference object is found by a hidden name, so the required column is 0 and nothing is walked
		assertNull(host.client.destination);
	}

	@Test
	void lightPuzzleWalksToATileOfTheSolution() throws Exception {
		// light puzzle starting at scene (36,56); every tile of the 3x3 ring lit but the first
		scabaras("ground 45344 Light 16 36", "object 45384 Lit 18 36", "object 45384 Lit 20 36", "object 45384 Lit 16 34",
				"object 45384 Lit 20 34", "object 45384 Lit 16 32", "object 45384 Lit 18 32", "object 45384 Lit 20 32", "tick");
		// tile 0 unlit: step on the tiles of mask 117 (bits 0, 2, 4, 5, 6)
		Set<WorldPoint> solution = Set.of(at(SCABARAS, 16, 36), at(SCABARAS, 20, 36), at(SCABARAS, 20, 34),
				at(SCABARAS, 16, 32), at(SCABARAS, 18, 32));
		assertTrue(solution.contains(host.client.destination), "walked to " + host.client.destination);
	}

	@Test
	void obeliskPuzzleStopsAtHiddenNames() throws Exception {
		scabaras("npc 11698 Obelisk 18 30 actions=Activate", "npc 11698 Obelisk 18 38 actions=Activate", "tick", "chat The_path_resets.");
		// the obelisk is looked up by a hidden name (required column 0) and the chat reset tests startsWith(null)
		assertFalse(interactedWith("Obelisk"));
	}

	@Test
	void puzzlePrayerFlicksProtectFromMissiles() throws Exception {
		scabaras("tick");
		assertEquals(Set.of(Prayer.PROTECT_FROM_MISSILES), host.client.activePrayers);
	}

	@Test
	void progressPuzzleStopsAtHiddenObjectName() throws Exception {
		scabaras("object 45400 Passage 11 34 actions=Pass", "tick");
		assertEquals(at(SCABARAS, 12, 40).getX(), overlayData().getTargetX());
		assertFalse(interactedWith("Passage"));
	}

	// ---- one test a job: Kephri ----

	@Test
	void kephriAttackWearsGearThenTriesTheBlankAttack() throws Exception {
		kephri(11719, "inv 4151 Abyssal_whip 1 actions=Wield", "gear kephriGearSwap 4151", "tick");
		assertTrue(Arrays.stream(host.client.equipment.getItems()).anyMatch(i -> i != null && i.getId() == 4151));
		// the attack action is a blank hidden string: the click is printed but Kephri has no such action
		assertTrue(host.client.actions.stream().anyMatch(a -> a.startsWith("interact  -> Kephri (11719)") && a.endsWith("[no such action]")));
	}

	@Test
	void kephriPrayerSwitchesToMagicOnSixFlickGraphics() throws Exception {
		kephri(11719, "graphics 2149 24 30", "graphics 2149 24 31", "graphics 2149 24 32", "graphics 2149 24 33",
				"graphics 2149 24 34", "graphics 2149 24 35", "tick");
		assertEquals(Set.of(Prayer.PIETY, Prayer.PROTECT_FROM_MAGIC), host.client.activePrayers);
	}

	@Test
	void swarmMedicStopsAtHiddenSwarmName() throws Exception {
		kephri(11719, "npc 11723 Scarab_swarm 20 20 actions=Attack", "tick");
		assertFalse(interactedWith("Scarab swarm"));
	}

	@Test
	void bestSpotMovesIntoMeleeRangeNearestTheSafeTile() throws Exception {
		kephri(11719, "tick");
		// no dung: the safe tile is the first walkable grid tile (39,34); the melee tile nearest to it is (35,34)
		assertEquals(at(KEPHRI, 35, 34), host.client.destination);
	}

	@Test
	void swarmAttackStopsAtHiddenSwarmName() throws Exception {
		kephri(11720, "npc 11723 Scarab_swarm 20 20 actions=Attack", "tick");
		assertFalse(interactedWith("Scarab swarm"));
		assertNull(host.client.destination);
	}

	@Test
	void mageScarabStopsAtHiddenName() throws Exception {
		kephri(11719, "npc 11726 Arcane_scarab 24 24 actions=Attack", "tick");
		assertFalse(interactedWith("Arcane scarab"));
	}

	@Test
	void meleeScarabThrowsOnItsHiddenNames() throws Exception {
		kephri(11719, "npc 11724 Soldier_scarab 27 30 actions=Attack");
		// List.of(null, null) in the scarab filter: the framework prints the NPE and goes on
		assertThrows(NullPointerException.class, () -> task(MeleeScarabTask.class).run());
	}

	@Test
	void dungAvoidStepsToTheNextGridTile() throws Exception {
		kephri(11719, "player 39 34", "anim 11719 9578", "spotanim player 245", "tick");
		assertEquals(at(KEPHRI, 39, 35), host.client.destination);
	}

	@Test
	void dungDodgeGoesToTheFirstSafeGridTile() throws Exception {
		kephri(11719, "spotanim player 2146", "tick");
		assertEquals(at(KEPHRI, 39, 34), host.client.destination);
		assertTrue(RaidStrategy.isSwarmActive());
	}

	@Test
	void eggKillStopsAtHiddenAction() throws Exception {
		kephri(11719, "player 31 34", "npc 11728 Egg 31 36 actions=Attack", "tick");
		assertFalse(interactedWith("Egg"));
	}

	// ---- rules the jobs rest on ----

	@Test
	void pressurePlateOrderIsWalkedPlateByPlate() throws Exception {
		scabaras("object 45340 Pillar 12 35");
		PressureOrderTask pressure = task(PressureOrderTask.class);
		// next plate next to the player: walk onto it
		overlayData().getPointQueue().add(at(SCABARAS, 11, 33));
		overlayData().getPointQueue().add(at(SCABARAS, 14, 37));
		assertTrue(pressure.tryNextStep());
		assertEquals(at(SCABARAS, 11, 33), host.client.destination);
		// standing on it: it leaves the order
		host.client.getLocalPlayer().setWorldLocation(at(SCABARAS, 11, 33));
		pressure.tryNextStep();
		assertEquals(List.of(at(SCABARAS, 14, 37)), List.copyOf(overlayData().getPointQueue()));
		// next plate far: step to a free neighbour closest to it, not onto the pillar at (12,35) that is closest
		host.client.getLocalPlayer().setWorldLocation(at(SCABARAS, 11, 34));
		pressure.tryNextStep();
		assertTrue(Set.of(at(SCABARAS, 12, 34), at(SCABARAS, 11, 35)).contains(host.client.destination), "stepped to " + host.client.destination);
	}

	@Test
	void roomStateIsForgottenOnlyWhileLoading() throws Exception {
		scabaras("ground 45000 Tile 14 30 actions=Search", "tick", "gamestate LOGGED_IN");
		assertEquals(at(SCABARAS, 12, 40).getX(), overlayData().getTargetX());
		host.play("gamestate LOADING");
		assertEquals(0, overlayData().getTargetX());
	}

	@Test
	void lightPuzzleHoldsWhenBehindTheColumnOrSolved() throws Exception {
		// tile 0 unlit, but the puzzle (x 16) is not beyond the recorded column (x 16): not this task's part of the room
		host.play("region 14162", "player 10 34", "object 45335 Marker 16 40", "ground 45344 Light 16 36", "object 45384 Lit 18 36",
				"object 45384 Lit 20 36", "object 45384 Lit 16 34", "object 45384 Lit 20 34", "object 45384 Lit 16 32",
				"object 45384 Lit 18 32", "object 45384 Lit 20 32", "tick");
		assertNull(host.client.destination);
		// a nearer column (x 12), and tile 0 lit too: solved, nothing to step on
		host.play("object 45335 Marker 12 36", "object 45384 Lit 16 36", "tick");
		assertEquals(at(SCABARAS, 12, 40).getX(), overlayData().getTargetX());
		assertNull(host.client.destination);
	}

	@Test
	void kephriPrayerMagicLastsSixTicksAndNeedsSixGraphics() throws Exception {
		kephri(11719, "graphics 2149 24 30", "graphics 2149 24 31", "graphics 2149 24 32", "graphics 2149 24 33",
				"graphics 2149 24 34", "tick");
		// five graphics are not enough
		assertEquals(Set.of(Prayer.PIETY), host.client.activePrayers);
		host.play("graphics 2149 24 35", "tick");
		host.client.graphicsObjects.clear();
		host.play("tick 5");
		assertTrue(host.client.activePrayers.contains(Prayer.PROTECT_FROM_MAGIC));
		host.tick();
		assertEquals(Set.of(Prayer.PIETY), host.client.activePrayers);
		// Kephri no longer on the health bar: prayers off
		host.play("varp 1683 0", "tick");
		assertTrue(host.client.activePrayers.isEmpty());
	}

	@Test
	void kephriAttackHoldsInSwarmPhaseAndWhileMarked() throws Exception {
		kephri(11720, "tick");
		assertFalse(interactedWith("Kephri"));
		host.client.npcs.forEach(n -> n.setId(11719));
		host.play("spotanim player 2146", "tick");
		assertFalse(interactedWith("Kephri"));
	}

	@Test
	void dungAvoidTakesTheTileAfterTheNearestAndOnlyRightAfterTheAnimation() throws Exception {
		kephri(11719, "player 38 33", "anim 11719 9578", "spotanim player 245", "tick");
		// nearest grid tile is (39,34) (first of the ties): go to the one after it
		assertEquals(at(KEPHRI, 39, 35), host.client.destination);
		// one tick after the animation it still steps, two ticks after it holds
		host.play("anim 11719 -1", "player 38 33", "tick");
		assertEquals("Moving away from all dung", host.plugin.getManager().getCurrentTask());
		host.play("player 38 33", "tick");
		assertNotEquals("Moving away from all dung", host.plugin.getManager().getCurrentTask());
	}

	@Test
	void dungDodgePrefersAGridTileHoldingDungThenTheFirstWalkable() throws Exception {
		kephri(11719, "block 39 34", "spotanim player 2146", "tick");
		assertEquals(at(KEPHRI, 39, 35), host.client.destination);
		host.play("object 45504 Dung 25 26", "player 26 30");
		host.tick();
		assertEquals(at(KEPHRI, 25, 26), host.client.destination);
	}

	@Test
	void bestSpotStaysWhenCloseOrWhileHazardsAreOut() throws Exception {
		kephri(11719, "player 36 34", "tick");
		assertNull(host.client.destination);
		host.play("player 26 30", "graphics 1447 20 20", "tick");
		assertNull(host.client.destination);
	}
}
