/*
 * Feeds scripted lines to a freshly started Host for each supply and upkeep task, then checks the
 * client actions the host recorded and the text the tick loop printed. Each play call registers
 * its host for shutdown and overwrites the shared printed field, so threw only sees output from
 * the most recent play. Most tests pair one case that acts or throws with cases that change a
 * single condition: health, tick count, region, a varp, a varbit or an item. The helpers filter
 * recorded actions by prefix, and the assertions count or match those lines.
 */
package toa.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Host;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import net.runelite.api.events.WidgetLoaded;
import net.runelite.api.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The supply jobs and the in-combat upkeep, each run by SquireRennoVel's tick loop on the stand-in host.
 * Most of them stop at a blank hidden string: a null action (the stand-in records "item null -> ..."),
 * or a name test on null that throws inside the task (the loop prints "(Task) threw ...").
 */
class SuppliesJobsTest {
	/**
	 * Region lines passed first to play. LATE moves the tick count to 100, past the gates that
	 * count from tick 0. Without it, the eat test at tick 3 is still inside its 4-tick cooldown.
	 */
	private static final String BOSS_ROOM = "region 14164";
	private static final String WARDENS = "region 15184";
	private static final String LATE = "set tickCount 100";

	/**
	 * Every host started in a test is kept here, so stop() shuts each one down even when an
	 * assertion fails partway through.
	 */
	private final List<Host> hosts = new ArrayList<>();
	/**
	 * Replaced on each play, so tests that call play several times must check threw straight after
	 * the play they mean.
	 */
	private String printed = "";

	@AfterEach
	void stop() throws Exception {
		for (Host host : hosts) {
			host.stop();
		}
	}

	/** A started plugin; the lines are played with what the tick loop prints kept in printed. */
	private Host play(String... lines) throws Exception {
		// Starts a new plugin for each call, so cases in one test share no inventory, stats or
		// tick count unless they reuse a host through the two-argument overload.
		Host host = HostTest.started();
		hosts.add(host);
		return play(host, lines);
	}

	private Host play(Host host, String... lines) throws Exception {
		// Keeps only what the tick loop printed while these lines played; earlier output from the
		// same host is dropped.
		printed = HostTest.stdout(() -> host.play(lines));
		return host;
	}

	private boolean threw(String task) {
		// Only a NullPointerException in this exact "(Task) threw" form counts; another exception
		// type leaves threw false.
		return printed.contains("(" + task + ") threw java.lang.NullPointerException");
	}

	private static List<String> acts(Host host, String prefix) {
		// Actions keep their recorded order. The prefix "item " matches both the "item null ->
		// ..." lines and the lines with nothing before the arrow.
		return host.client.actions.stream().filter(a -> a.startsWith(prefix)).collect(Collectors.toList());
	}

	private static List<String> items(Host host) {
		return acts(host, "item ");
	}

	private static int specs(Host host) {
		// Each toggle line counts once, so after two specs the count is 2.
		return acts(host, "toggle special attack").size();
	}

	// ---- section 3: supplies ----

	@Test
	void claimSuppliesFindsNoChestNpcUnderItsBlankName() throws Exception {
		// Even with a matching NPC nearby and widget 777 open with an option, two ticks produce no
		// interaction, no widget click and no counted loot.
		Host host = play("region 14160", "player 30 30", "npc 0 Supplies 32 32 actions=Take", "widget 777 6 Option", "tick 2");
		assertTrue(acts(host, "interact").isEmpty());
		assertTrue(acts(host, "widget").isEmpty());
		assertTrue(host.injector.getInstance(LootTracker.class).getItemCounts().isEmpty());
	}

	@Test
	void withdrawSuppliesFindsNoContainerUnderItsBlankName() throws Exception {
		// The container has both Take and Withdraw actions, yet one tick produces no item or
		// widget action.
		Host host = play(WARDENS, "player 30 30", "inv 0 Supplies 1 actions=Take|Withdraw", "tick");
		assertTrue(items(host).isEmpty());
		assertTrue(acts(host, "widget").isEmpty());
	}

	@Test
	void decantPotionsThrowsOnItsBlankPotionFilter() throws Exception {
		// Two partial doses of the same potion are carried. The task throws before any "use"
		// action is recorded.
		Host host = play(BOSS_ROOM, "player 30 30", "inv 12701 Super_combat_potion(1) 1 actions=Drink",
				"inv 12699 Super_combat_potion(2) 1 actions=Drink", "tick");
		assertTrue(threw("DecantPotionsTask"));
		assertTrue(acts(host, "use").isEmpty());
	}

	/** The P3 room, standing where the tile dodging leaves the player, with that many sharks carried. */
	private Host p3WithSharks(int sharks, String target) throws Exception {
		// List.of gives a fixed-size list, so it is copied into an ArrayList before the shark
		// lines and the tick are appended.
		List<String> lines = new ArrayList<>(List.of("region 15696", "player 32 37", target));
		// Each shark is its own inventory line, so the count given is the number of slots filled.
		for (int i = 0; i < sharks; i++) {
			lines.add("inv 385 Shark 1 actions=Eat");
		}
		lines.add("tick 2");
		return play(lines.toArray(new String[0]));
	}

	@Test
	void dropSuppliesThrowsOnItsBlankNameTestWhenNearlyFull() throws Exception {
		// With 26 sharks and the target varp set, two slots are free, so the drop task runs and
		// throws without any item action.
		Host host = p3WithSharks(26, "varp 1683 11753");
		assertTrue(threw("DropSuppliesTask"));
		assertTrue(items(host).isEmpty());
	}

	@Test
	void dropSuppliesWaitsForTheFightAndTwoFreeSlots() throws Exception {
		// With 25 sharks, three slots are free, which is too many to trigger a drop. The next case
		// keeps 26 sharks but clears varp 1683.
		p3WithSharks(25, "varp 1683 11753");
		assertFalse(threw("DropSuppliesTask"), "3 free slots");
		p3WithSharks(26, "varp 1683 0");
		assertFalse(threw("DropSuppliesTask"), "no target on the hp hud (varp 1683)");
	}

	@Test
	void lootTrackerCountsTheSupplyWidgetAndTakesOneOut() throws Exception {
		Host host = play(WARDENS, "player 30 30");
		// 778 << 16 | 5 packs group 778 with child 5 into 50987013, the id the tracker looks up
		// when group 778 loads.
		Widget container = new Widget(778 << 16 | 5, "Supplies");
		// Child c has no item and is skipped. Child d holds one of 27347 under an empty third
		// argument.
		container.setChildren(new Widget(0, "a").setItem(27315, 3), new Widget(0, "b").setItem(27319, 2),
				new Widget(0, "c"), new Widget(0, "d", "").setItem(27347, 1));
		host.client.widgets.put(778 << 16 | 5, container);
		// Loading group 777 does not trigger counting; only group 778 does.
		host.eventBus.post(new WidgetLoaded(777));
		LootTracker tracker = host.injector.getInstance(LootTracker.class);
		assertTrue(tracker.getItemCounts().isEmpty(), "other interfaces are not counted");
		host.eventBus.post(new WidgetLoaded(778));
		// Items 27315 and 27319 both count as NECTAR, so 3 + 2 gives 5. Child d gives AMBROSIA 1.
		assertEquals(Map.of(ItemId.NECTAR, 5, ItemId.AMBROSIA, 1), tracker.getItemCounts());
		// Consuming the last ambrosia removes its key instead of leaving a zero. It also clicks
		// child d, which is recorded as the "widget  -> d (0:0)" line.
		tracker.consumeItem(ItemId.AMBROSIA);
		assertEquals(Map.of(ItemId.NECTAR, 5), tracker.getItemCounts());
		assertEquals(List.of("widget  -> d (0:0)"), acts(host, "widget"));
		// A login game-state change keeps the counts while the area is instanced. Once instanced
		// is set false, the same event clears them.
		play(host, "gamestate LOGGED_IN");
		assertEquals(1, tracker.getItemCounts().size(), "kept inside the raid's instance");
		play(host, "set instanced false", "gamestate LOGGED_IN");
		assertTrue(tracker.getItemCounts().isEmpty(), "cleared outside it");
	}

	// ---- section 3b: in-combat upkeep ----

	@Test
	void eatFoodThrowsOnItsBlankActionAtLowHealth() throws Exception {
		// At 35 of 99 hitpoints, and past the cooldown, the eat task runs and throws before
		// recording any item action.
		Host host = play(BOSS_ROOM, "player 30 30", LATE, "skill HITPOINTS 99 35", "inv 385 Shark 1 actions=Eat", "tick");
		assertTrue(threw("EatFoodTask"));
		assertTrue(items(host).isEmpty());
	}

	@Test
	void eatFoodWaitsForLowHealthTheCooldownAndAnInstance() throws Exception {
		// 36 hitpoints is one above the level at which the task runs.
		play(BOSS_ROOM, "player 30 30", LATE, "skill HITPOINTS 99 36", "inv 385 Shark 1 actions=Eat", "tick");
		assertFalse(threw("EatFoodTask"), "36 hp");
		// With no LATE, the tick count starts at 0, and three ticks stay inside the 4-tick
		// cooldown even at 20 hp.
		play(BOSS_ROOM, "player 30 30", "skill HITPOINTS 99 20", "inv 385 Shark 1 actions=Eat", "tick 3");
		assertFalse(threw("EatFoodTask"), "4-tick cooldown from tick 0");
		// The same low health outside an instance does not reach the throwing step.
		play(BOSS_ROOM, "player 30 30", LATE, "set instanced false", "skill HITPOINTS 99 20", "inv 385 Shark 1", "tick");
		assertFalse(threw("EatFoodTask"), "not instanced");
	}

	@Test
	void smellingSaltsThrowsOnItsBlankNameTestInABossRoom() throws Exception {
		// In BOSS_ROOM the salts task throws. Region 14160 in the next case keeps it idle.
		Host host = play(BOSS_ROOM, "player 30 30", "inv 27343 Smelling_salts_(2) 1 actions=Crush", "tick");
		assertTrue(threw("SmellingSaltsTask"));
		assertTrue(items(host).isEmpty());
		play("region 14160", "player 30 30", "inv 27343 Smelling_salts_(2) 1 actions=Crush", "tick");
		assertFalse(threw("SmellingSaltsTask"), "not in the Nexus");
	}

	@Test
	void drinkPotionDrinksTheStylesBoostWithItsBlankAction() throws Exception {
		// At base stats one tick drinks the super combat potion once, recorded with a null action.
		Host host = play(BOSS_ROOM, "player 30 30", LATE, "inv 12695 Super_combat_potion(4) 1 actions=Drink", "tick");
		assertEquals(List.of("item null -> Super combat potion(4) (12695)"), items(host));
	}

	@Test
	void drinkPotionRedrinksBelowHalfTheBoostForTheWieldedStyle() throws Exception {
		String pot = "inv 12695 Super_combat_potion(4) 1 actions=Drink";
		// 99 + 0.5 * (5 + 15% of 99) = 108
		Host host = play(BOSS_ROOM, "player 30 30", LATE, pot, "skill ATTACK 99 109", "skill STRENGTH 99 109", "skill DEFENCE 99 109", "tick");
		// Each boosted level of 109 sits above the 108 threshold from the comment above, so no
		// drink happens.
		assertTrue(items(host).isEmpty(), "all boosted above 108");
		// Reusing the host keeps the tick count and inventory. Defence at exactly 108 counts as
		// low enough, so one drink follows.
		play(host, "skill DEFENCE 99 108", "tick");
		assertEquals(1, items(host).size(), "defence at 108");
		// Setting varbit 14344 stops the drink even at base stats.
		host = play(BOSS_ROOM, "player 30 30", LATE, pot, "varbit 14344 1", "tick");
		assertTrue(items(host).isEmpty(), "varbit 14344 set");
		// A twisted bow is equipped, which WeaponMap lists as RANGE. The ranging potion is drunk,
		// not the super combat potion.
		host = play(BOSS_ROOM, "player 30 30", LATE, pot, "inv 2444 Ranging_potion(4) 1 actions=Drink",
				"equip 20997 Twisted_bow WEAPON", "tick");
		assertEquals(List.of("item null -> Ranging potion(4) (2444)"), items(host));
	}

	@Test
	void drinkBrewDrinksNectarWithItsBlankActionAtLowHealth() throws Exception {
		Host host = play(BOSS_ROOM, "player 30 30", LATE, "skill HITPOINTS 99 29", "inv 27315 Nectar_(4) 1 actions=Drink", "tick");
		assertEquals(List.of("item null -> Nectar (4) (27315)"), items(host));
	}

	@Test
	void drinkBrewHealthThresholds() throws Exception {
		String nectar = "inv 27315 Nectar_(4) 1 actions=Drink";
		// 30 hp with no NPC near is not low enough. The first case shows 29 is.
		Host host = play(BOSS_ROOM, "player 30 30", LATE, "skill HITPOINTS 99 30", nectar, "tick");
		assertTrue(items(host).isEmpty(), "30 hp, nothing near");
		// With an NPC three tiles away the threshold rises: 50 hp holds off, while 49 drinks on
		// the same host.
		host = play(BOSS_ROOM, "player 30 30", LATE, "npc 1 Npc 33 33", "skill HITPOINTS 99 50", nectar, "tick");
		assertTrue(items(host).isEmpty(), "50 hp with an npc near");
		play(host, "skill HITPOINTS 99 49", "tick");
		assertEquals(1, items(host).size(), "49 hp with an npc near");
		// In the WARDENS region even 69 hp triggers a nectar drink.
		host = play(WARDENS, "player 30 30", LATE, "skill HITPOINTS 99 69", nectar, "tick");
		assertEquals(1, items(host).size(), "69 hp in the wardens' rooms");
		// Carrying the keris with varp 300 at 710 holds the drink off at 45 hp, although an NPC is
		// near.
		host = play(BOSS_ROOM, "player 30 30", LATE, "npc 1 Npc 33 33", "skill HITPOINTS 99 45", nectar,
				"inv 27291 Keris_partisan_of_the_sun 1", "varp 300 710", "tick");
		assertTrue(items(host).isEmpty(), "keris carried with spec above 70");
	}

	@Test
	void drinkRestoreDrinksTearsWithItsBlankActionAtLowPrayer() throws Exception {
		// Low prayer, a target set in varp 1683 and varbit 6099 at 100 make the restore task drink
		// tears.
		Host host = play(BOSS_ROOM, "player 30 30", LATE, "skill PRAYER 99 20", "varp 1683 11719", "varbit 6099 100",
				"inv 27327 Tears_of_elidinis_(4) 1 actions=Drink", "tick");
		assertEquals(List.of("item  -> Tears of elidinis (4) (27327)"), items(host));
	}

	@Test
	void drinkRestoreNeedsALivingTargetAndNoFreeze() throws Exception {
		String tears = "inv 27327 Tears_of_elidinis_(4) 1 actions=Drink";
		// One point of drained strength is enough to drink, even with full prayer.
		Host host = play(BOSS_ROOM, "player 30 30", LATE, "skill STRENGTH 99 98", "varp 1683 11719", "varbit 6099 100", tears, "tick");
		assertEquals(1, items(host).size(), "drained strength");
		// Prayer at 21 with no skill drained leaves the tears unused.
		host = play(BOSS_ROOM, "player 30 30", LATE, "skill PRAYER 99 21", "skill RANGED 99 99", "varp 1683 11719", "varbit 6099 100", tears, "tick");
		assertTrue(items(host).isEmpty(), "21 prayer, nothing drained");
		// With varbit 6099 at 0, no drink happens even at 10 prayer.
		host = play(BOSS_ROOM, "player 30 30", LATE, "skill PRAYER 99 10", "varp 1683 11719", "varbit 6099 0", tears, "tick");
		assertTrue(items(host).isEmpty(), "target at 0 hp");
		// Varbit 14344 blocks the restore as it blocks the combat potion.
		host = play(BOSS_ROOM, "player 30 30", LATE, "skill PRAYER 99 10", "varp 1683 11719", "varbit 6099 100", "varbit 14344 1", tears, "tick");
		assertTrue(items(host).isEmpty(), "varbit 14344 set");
	}

	@Test
	void drinkAmbrosiaDrinksWithItsBlankActionInTheWardensRooms() throws Exception {
		Host host = play(WARDENS, "player 30 30", LATE, "skill HITPOINTS 99 45", "inv 27347 Ambrosia_(2) 1 actions=Drink", "tick");
		assertEquals(List.of("item  -> Ambrosia (2) (27347)"), items(host));
	}

	@Test
	void drinkAmbrosiaHealthThresholds() throws Exception {
		String ambrosia = "inv 27347 Ambrosia_(2) 1 actions=Drink";
		// The prefix includes "Ambrosia", so any nectar drinks in these cases are not counted. 46
		// hp does not trigger, while 45 does in the test above.
		Host host = play(WARDENS, "player 30 30", LATE, "skill HITPOINTS 99 46", ambrosia, "tick");
		assertTrue(acts(host, "item  -> Ambrosia").isEmpty(), "46 hp");
		// While nectar is carried, ambrosia waits for a lower level: 21 holds off, and 20 drinks
		// on the same host after four more ticks.
		host = play(WARDENS, "player 30 30", LATE, "skill HITPOINTS 99 21", ambrosia, "inv 27315 Nectar_(4) 1", "tick");
		assertTrue(acts(host, "item  -> Ambrosia").isEmpty(), "21 hp while nectar is left");
		play(host, "skill HITPOINTS 99 20", "tick 4");
		assertEquals(1, acts(host, "item  -> Ambrosia").size(), "20 hp while nectar is left");
		// Facing NPC 11761 lifts the ambrosia threshold, so 50 hp already drinks.
		host = play(WARDENS, "player 30 30", LATE, "npc 11761 Elidinis'_Warden 32 40", "skill HITPOINTS 99 50", ambrosia, "tick");
		assertEquals(1, acts(host, "item  -> Ambrosia").size(), "50 hp facing the P3 warden");
		// Outside the WARDENS region, 10 hp still does not drink ambrosia.
		host = play(BOSS_ROOM, "player 30 30", LATE, "skill HITPOINTS 99 10", ambrosia, "tick");
		assertTrue(acts(host, "item  -> Ambrosia").isEmpty(), "outside the wardens' rooms");
	}

	@Test
	void curePoisonThrowsOnItsBlankPotionNames() throws Exception {
		// Being poisoned in BOSS_ROOM reaches the cure task's name test, which throws.
		Host host = play(BOSS_ROOM, "player 30 30", "set poisoned true", "inv 2446 Antipoison(4) 1 actions=Drink", "tick");
		assertTrue(threw("CurePoisonTask"));
		assertTrue(items(host).isEmpty());
	}

	@Test
	void curePoisonOnlyWhenPoisonedInABossRoomOffAnObject() throws Exception {
		String potion = "inv 2446 Antipoison(4) 1 actions=Drink";
		// Venom reaches the same throwing step as poison.
		play(BOSS_ROOM, "player 30 30", "set venomed true", potion, "tick");
		assertTrue(threw("CurePoisonTask"), "venomed");
		play(BOSS_ROOM, "player 30 30", potion, "tick");
		assertFalse(threw("CurePoisonTask"), "not poisoned");
		// An object on the player's own tile, 30 30, keeps the task from running.
		play(BOSS_ROOM, "player 30 30", "set poisoned true", "object 45570 Acid 30 30", potion, "tick");
		assertFalse(threw("CurePoisonTask"), "standing on an object");
		// Region 14162 also keeps the task from running while poisoned.
		play("region 14162", "player 30 30", "set poisoned true", potion, "tick");
		assertFalse(threw("CurePoisonTask"), "in a puzzle room");
	}

	@Test
	void drinkPrayerDrinksTearsWithItsBlankActionWhenPrayerIsOut() throws Exception {
		// With prayer at 0, tears are drunk with a null action.
		Host host = play(BOSS_ROOM, "player 30 30", LATE, "skill PRAYER 99 0", "inv 27327 Tears_of_elidinis_(4) 1 actions=Drink", "tick");
		assertEquals(List.of("item null -> Tears of elidinis (4) (27327)"), items(host));
	}

	@Test
	void drinkPrayerThresholdRisesTo51FacingTheP3Wardens() throws Exception {
		String tears = "inv 27327 Tears_of_elidinis_(4) 1 actions=Drink";
		Host host = play(BOSS_ROOM, "player 30 30", LATE, "skill PRAYER 99 21", tears, "tick");
		assertTrue(items(host).isEmpty(), "21 prayer elsewhere");
		// In region 15696, facing NPC 11761, 52 prayer is still too high. Lowering it to 51 on the
		// same host drinks after four ticks.
		host = play("region 15696", "player 32 37", LATE, "npc 11761 Elidinis'_Warden 32 45", "skill PRAYER 99 52", tears, "tick");
		assertTrue(items(host).isEmpty(), "52 prayer facing the warden");
		play(host, "skill PRAYER 99 51", "tick 4");
		assertEquals(List.of("item null -> Tears of elidinis (4) (27327)"), items(host));
	}

	@Test
	void drinkStaminaThrowsOnItsBlankNameTest() throws Exception {
		// 5 run energy makes the stamina task run its name test and throw.
		Host host = play(BOSS_ROOM, "player 30 30", "set runEnergy 5", "inv 12625 Stamina_potion(4) 1 actions=Drink", "tick");
		assertTrue(threw("DrinkStaminaTask"));
		assertTrue(items(host).isEmpty());
		// Neither an existing stamina boost nor varbit 14344 lets the task reach that step.
		play(BOSS_ROOM, "player 30 30", "set staminaBoosted true", "inv 12625 Stamina_potion(4) 1", "tick");
		assertFalse(threw("DrinkStaminaTask"), "already boosted");
		play(BOSS_ROOM, "player 30 30", "varbit 14344 1", "inv 12625 Stamina_potion(4) 1", "tick");
		assertFalse(threw("DrinkStaminaTask"), "varbit 14344 set");
	}

	@Test
	void silkApplyThrowsOnItsBlankNameTestInTheWardensRooms() throws Exception {
		// 69 of 99 hp is 30 missing, which is enough for the silk task to run and throw in the
		// WARDENS region.
		Host host = play(WARDENS, "player 30 30", LATE, "skill HITPOINTS 99 69", "inv 27323 Silk_dressing_(2) 1 actions=Apply", "tick");
		assertTrue(threw("SilkApplyTask"));
		assertTrue(items(host).isEmpty());
	}

	@Test
	void silkApplyNeeds30MissingHealthAndA100TickGap() throws Exception {
		String silk = "inv 27323 Silk_dressing_(2) 1 actions=Apply";
		// 70 hp leaves 29 missing, one short.
		play(WARDENS, "player 30 30", LATE, "skill HITPOINTS 99 70", silk, "tick");
		assertFalse(threw("SilkApplyTask"), "29 missing");
		// The tick count set to 98 plus one tick reaches 99, still under the 100-tick gap, so the
		// task stays idle.
		play(WARDENS, "player 30 30", "set tickCount 98", "skill HITPOINTS 99 50", silk, "tick");
		assertFalse(threw("SilkApplyTask"), "tick 99");
		play(BOSS_ROOM, "player 30 30", LATE, "skill HITPOINTS 99 50", silk, "tick");
		assertFalse(threw("SilkApplyTask"), "outside the wardens' rooms");
	}

	@Test
	void scarabCrackCracksWithItsBlankActionEvery40Ticks() throws Exception {
		// 89 of 99 is 10 prayer drained. The first crack is at tick 101 and the next is due 40
		// ticks later, so 40 ticks bring exactly one.
		Host host = play(BOSS_ROOM, "player 30 30", LATE, "skill PRAYER 99 89", "inv 27335 Blessed_crystal_scarab_(2) 1 actions=Crack", "tick 40");
		assertEquals(List.of("item null -> Blessed crystal scarab (2) (27335)"), items(host));
		// The 141st tick is 40 after the first crack, so a second crack is recorded.
		play(host, "tick");
		assertEquals(2, items(host).size(), "again at tick 141");
		// Only 9 prayer is drained, which is too little to crack.
		host = play(BOSS_ROOM, "player 30 30", LATE, "skill PRAYER 99 90", "inv 27335 Blessed_crystal_scarab_(2) 1", "tick");
		assertTrue(items(host).isEmpty(), "9 prayer drained");
	}

	@Test
	void sunKerisSpecialTogglesTheSpecThenWaits5Ticks() throws Exception {
		// 30 hp, full special energy (varp 300 at 1000) and the keris wielded lead to one toggle
		// on the first tick.
		Host host = play(BOSS_ROOM, "player 30 30", LATE, "skill HITPOINTS 99 30", "varp 300 1000",
				"equip 27291 Keris_partisan_of_the_sun WEAPON", "tick");
		assertEquals(List.of("toggle special attack on"), acts(host, "toggle special attack"));
		// The phase holds the tick of the last spec: 100 plus one tick gives 101.
		assertEquals(101, host.plugin.getPhase());
		// Ticks 102 to 105 fall within the 5-tick wait. Tick 106 specs again and moves the phase
		// to 106.
		play(host, "tick 4");
		assertEquals(1, specs(host), "not again within 5 ticks");
		play(host, "tick");
		assertEquals(2, specs(host), "again at tick 106");
		assertEquals(106, host.plugin.getPhase());
	}

	@Test
	void sunKerisSpecialEnergyAndWeaponBranches() throws Exception {
		String keris = "equip 27291 Keris_partisan_of_the_sun WEAPON";
		// 749 is below the 750 needed normally, so no spec happens.
		Host host = play(BOSS_ROOM, "player 30 30", LATE, "skill HITPOINTS 99 30", "varp 300 749", keris, "tick");
		assertEquals(0, specs(host), "74.9% energy");
		// With varbit 14361 set, 375 is enough.
		host = play(BOSS_ROOM, "player 30 30", LATE, "skill HITPOINTS 99 30", "varp 300 375", "varbit 14361 1", keris, "tick");
		assertEquals(1, specs(host), "37.5% with varbit 14361");
		// With overlyDraining configured, even 999 is too low.
		host = play(BOSS_ROOM, "player 30 30", LATE, "config overlyDraining true", "skill HITPOINTS 99 30", "varp 300 999", keris, "tick");
		assertEquals(0, specs(host), "99.9% when overly draining");
		// One hitpoint above 30 holds the spec off.
		host = play(BOSS_ROOM, "player 30 30", LATE, "skill HITPOINTS 99 31", "varp 300 1000", keris, "tick");
		assertEquals(0, specs(host), "31 hp");
		// A keris carried in the inventory is wielded with a null action and then specs in the
		// same tick.
		host = play(BOSS_ROOM, "player 30 30", LATE, "skill HITPOINTS 99 30", "varp 300 1000", "inv 27291 Keris_partisan_of_the_sun 1 actions=Wield", "tick");
		assertEquals(List.of("item null -> Keris partisan of the sun (27291)"), items(host), "wield with the blank action");
		assertEquals(1, specs(host));
		host = play(BOSS_ROOM, "player 30 30", LATE, "skill HITPOINTS 99 30", "varp 300 1000", "tick");
		assertEquals(0, specs(host), "no keris");
		// With prayer at 29, tears are drunk first and no spec follows that tick.
		host = play(BOSS_ROOM, "player 30 30", LATE, "skill HITPOINTS 99 30", "skill PRAYER 99 29", "varp 300 1000", keris,
				"inv 27327 Tears_of_elidinis_(4) 1 actions=Drink", "tick");
		assertEquals(List.of("item null -> Tears of elidinis (4) (27327)"), items(host));
		assertEquals(0, specs(host), "prayer below 30 is restored first");
	}

	@Test
	void sunKerisSpecialThresholdsInTheWardensRooms() throws Exception {
		// Shared prefix for the WARDENS cases. Each case goes through concat and play to get its
		// own host.
		String[] base = {WARDENS, "player 30 30", LATE, "varp 300 1000", "equip 27291 Keris_partisan_of_the_sun WEAPON"};
		// In these rooms the spec threshold is 46 hp: 46 specs and 47 does not.
		assertEquals(1, specs(play(concat(base, "skill HITPOINTS 99 46", "tick"))), "46 hp");
		assertEquals(0, specs(play(concat(base, "skill HITPOINTS 99 47", "tick"))), "47 hp");
		// Varp 1683 at 11690 blocks the spec even at 20 hp, as does 11753 with spec energy under
		// 1000.
		assertEquals(0, specs(play(concat(base, "skill HITPOINTS 99 20", "varp 1683 11690", "tick"))), "hp hud on 11690");
		assertEquals(0, specs(play(concat(base, "skill HITPOINTS 99 40", "varp 1683 11753", "varp 300 990", "tick"))), "11753 with spec below 100");
		// Carrying ambrosia blocks the spec at 20 hp.
		assertEquals(0, specs(play(concat(base, "skill HITPOINTS 99 20", "inv 27347 Ambrosia_(2) 1", "tick"))), "ambrosia carried");
		String warden = "npc 11761 Elidinis'_Warden 32 40 anim=9685";
		// While the warden plays animation 9685 the threshold drops: 28 hp holds off and 27 specs.
		assertEquals(0, specs(play(concat(base, warden, "skill HITPOINTS 99 28", "tick"))), "28 hp while the warden animates");
		assertEquals(1, specs(play(concat(base, warden, "skill HITPOINTS 99 27", "tick"))), "27 hp while the warden animates");
	}

	private static String[] concat(String[] base, String... more) {
		// Copies base, so the shared prefix array is never changed between cases.
		List<String> all = new ArrayList<>(List.of(base));
		all.addAll(List.of(more));
		return all.toArray(new String[0]);
	}
}
