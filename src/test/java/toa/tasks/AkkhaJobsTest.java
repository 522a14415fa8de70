package toa.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import net.runelite.api.GameObject;
import net.runelite.api.Item;
import net.runelite.api.NPC;
import net.runelite.api.Prayer;
import net.runelite.api.TileItem;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GameObjectDespawned;
import net.runelite.api.events.NpcChanged;
import org.junit.jupiter.api.Test;

/**
 * Jobs of the Het puzzle room (region 14674) and Akkha's room (region 14676), run through the plugin as the
 * host starts it. AkkhaArea, PuzzleGrid and AkkhaTask.getRoute() hold no game data (not in the tree), so the
 * jobs that need them are asserted up to where they stop.
 */
class AkkhaJobsTest extends HostTest {
	private long actions(String part) {
		return host.client.actions.stream().filter(a -> a.contains(part)).count();
	}

	private void akkhaRoom() throws Exception {
		host.play("region 14676", "player 30 30", "varp 1683 11790", "npc 11790 Akkha 34 34 size=2");
	}

	private NPC npc(int id) {
		return host.client.npcs.stream().filter(n -> n.getId() == id).findFirst().orElseThrow();
	}

	private void changeForm(NPC npc, int to) {
		int old = npc.getId();
		npc.setId(to);
		host.eventBus.post(new NpcChanged(npc, old));
	}

	private Prayer protection() {
		return host.client.activePrayers.stream().filter(p -> p.name().startsWith("PROTECT_FROM")).findFirst().orElse(null);
	}

	// --- one test a job ---

	@Test
	void solveLightPuzzleAttacksTheGolemWithItsHiddenActionThenSleeps() throws Exception {
		host.play("region 14674", "player 30 30", "npc 11707 Golem 32 36", "tick");
		// the attack action is a blank hidden string (null): the click finds no such action
		assertEquals(1, actions("interact null -> Golem (11707)"));
		host.play("tick 4");
		assertEquals(1, actions("-> Golem"), "interactWith slept 4 ticks");
		host.play("tick");
		assertEquals(2, actions("-> Golem"));
		// the golem's other form lets the run reach PuzzleGrid, which has no layout: nothing more is done
		npc(11707).setId(11706);
		host.play("tick 6");
		assertEquals(2, actions("-> Golem"));
		assertNull(host.client.destination);
	}

	@Test
	void grabPickaxeInteractsWithThePickaxeObjectAndBlocksTheTick() throws Exception {
		host.play("region 14674", "player 30 30", "npc 11707 Golem 32 36", "object 45468 Pickaxe 28 30",
				"varbit 14440 1", "tick");
		// the object action is a blank hidden string ("")
		assertEquals(1, actions("interact  -> object Pickaxe (45468)"));
		assertEquals(0, actions("-> Golem"), "blocking GrabPickaxeTask ended the tick before the light puzzle");
	}

	@Test
	void akkhaPrayerProtectsAgainstTheAttackHerAnimationShows() throws Exception {
		akkhaRoom();
		host.play("anim 11790 9772", "tick");
		assertEquals(Prayer.PROTECT_FROM_MISSILES, protection());
		assertEquals(2, host.client.activePrayers.size(), "the combat prayer is flicked with it");
	}

	@Test
	void akkhaShadowAttackStopsAtTheMissingAkkhaArea() throws Exception {
		akkhaRoom();
		String printed = play("npc 11797 Akkha's_Shadow 20 20", "tick");
		assertTrue(printed.contains("[task] Attacking Akkha Shadow (AkkhaShadowAttackTask) threw java.lang.NullPointerException"));
		assertEquals(0, actions("Shadow"));
	}

	@Test
	void akkhaLureFindsNoSpotAsTheShadowNameIsHidden() throws Exception {
		akkhaRoom();
		WorldPoint at = host.client.getLocalPlayer().getWorldLocation();
		host.play("config keepBack true", "npc 11797 Akkha's_Shadow 20 20", "npc 11797 Akkha's_Shadow 40 20",
				"npc 11797 Akkha's_Shadow 20 40", "tick 2");
		assertEquals(0, actions("walk to"));
		assertEquals(at, host.client.getLocalPlayer().getWorldLocation());
	}

	@Test
	void memoryPuzzleHasNoAreaQueuedToWalkTo() throws Exception {
		host.play("region 14676", "player 30 30", "object 45455 Mirror 10 10", "graphics 2256 30 30", "tick 2");
		// AkkhaArea holds no marker objects, so NpcTracker2 queues nothing and the task never walks
		assertTrue(host.injector.getInstance(NpcTracker2.class).getPending().isEmpty());
		assertEquals(0, actions("walk to"));
	}

	@Test
	void attackAkkhaButterflyHasNoRouteToWalk() throws Exception {
		akkhaRoom();
		host.play("config butterfly true", "tick 2");
		assertEquals(0, actions("-> Akkha"));
		assertEquals(0, actions("walk to"));
	}

	@Test
	void skipAkkhaDpsHasNoAreaToMeasureFrom() throws Exception {
		akkhaRoom();
		host.play("npc 11805 Butterfly 30 34", "anim 11790 9777", "tick 2");
		assertEquals(0, actions("walk to"));
	}

	// --- rules the jobs rest on ---

	@Test
	void akkhaPrayerHoldsTheAnimationPrayerFourTicksThenFallsBackToHerForm() throws Exception {
		akkhaRoom();
		host.play("tick");
		assertEquals(Prayer.PROTECT_FROM_MAGIC, protection(), "her first form's prayer");
		host.play("anim 11790 9770", "tick");
		assertEquals(Prayer.PROTECT_FROM_MELEE, protection());
		host.play("tick 2");
		assertEquals(Prayer.PROTECT_FROM_MELEE, protection(), "held until the fourth tick");
		host.play("tick");
		assertEquals(Prayer.PROTECT_FROM_MAGIC, protection());
		changeForm(npc(11790), 11791);
		host.play("varp 1683 11791", "tick");
		assertEquals(Prayer.PROTECT_FROM_MISSILES, protection(), "the form sets the prayer to fall back to");
		// the player's own animations and other NPCs' are not Akkha's
		host.play("npc 11797 Akkha's_Shadow 20 20", "anim player 9774", "anim 11797 9774", "tick");
		assertEquals(Prayer.PROTECT_FROM_MISSILES, protection());
	}

	@Test
	void akkhaPrayerOrbsLastFormAndHealthBar() throws Exception {
		akkhaRoom();
		changeForm(npc(11790), 11790);
		// an orb in flight keeps the magic prayer once she stops animating
		host.play("projectile 2253 player", "anim 11790 9774", "anim 11790 -1", "tick");
		assertEquals(Prayer.PROTECT_FROM_MAGIC, protection());
		// with no orb, her melee form's prayer comes back at once
		host.client.projectiles.clear();
		host.play("tick");
		assertEquals(Prayer.PROTECT_FROM_MELEE, protection());
		// her last form (11795) is always prayed against with magic
		changeForm(npc(11790), 11795);
		host.play("varp 1683 11795", "anim 11795 9770", "tick");
		assertEquals(Prayer.PROTECT_FROM_MAGIC, protection());
		// when the health bar shows no Akkha, all prayers go off
		host.play("varp 1683 0", "tick");
		assertTrue(host.client.activePrayers.isEmpty());
		assertTrue(host.client.actions.contains("disable all prayers"));
	}

	@Test
	void hetRoomStartTakesThePickaxeOrTheMostValuableGroundItem() throws Exception {
		host.play("region 14674", "player 30 30", "object 45489 Entry 30 20", "object 45468 Pickaxe 28 30", "tick");
		// no golem yet and the pickaxe varbit unset: the pickaxe object (blank hidden action)
		assertEquals(1, actions("interact null -> object Pickaxe (45468)"));
		// pickaxe taken, room not full: the dearest reachable ground item (blank hidden action "")
		host.client.prices.put(990001, 10);
		host.client.prices.put(990002, 500);
		host.client.tileItems.add(new TileItem(990001, "Cheap", 1, host.client.getLocalPlayer().getWorldLocation().dx(1)));
		host.client.tileItems.add(new TileItem(990002, "Dear", 1, host.client.getLocalPlayer().getWorldLocation().dx(-1)));
		host.play("varbit 14440 1", "tick");
		assertEquals(1, actions("interact  -> ground item 990002"));
		assertEquals(0, actions("ground item 990001"));
		// a full inventory has no item with the (hidden) drop action: no ground item is taken
		for (int i = 0; i < 28; i++) {
			host.client.inventory.add(new Item(995, "Coins", 1));
		}
		host.play("tick");
		assertEquals(1, actions("ground item"));
	}

	@Test
	void grabPickaxeWaitsForItsVarbitAndThrowsOnAFullInventory() throws Exception {
		host.play("region 14674", "player 30 30", "npc 11707 Golem 32 36", "object 45468 Pickaxe 28 30", "tick");
		assertEquals(0, actions("Pickaxe"), "varbit 14440 unset: no pickaxe");
		assertEquals(1, actions("-> Golem"), "so the light puzzle acts");
		for (int i = 0; i < 28; i++) {
			host.client.inventory.add(new Item(995, "Coins", 1, "Drop"));
		}
		String printed = play("varbit 14440 1", "tick 5");
		// the full-inventory path compares with a blank hidden action (null)
		assertTrue(printed.contains("[task] Grabbing Pickaxe (GrabPickaxeTask) threw java.lang.NullPointerException"));
		assertEquals(0, actions("Pickaxe"));
		assertEquals(2, actions("-> Golem"), "the loop goes on past the exception");
	}

	@Test
	void npcTracker2FollowsAkkhaTheMirrorsAndTheTrackedNpcs() throws Exception {
		NpcTracker2 tracker = host.injector.getInstance(NpcTracker2.class);
		host.play("region 14674", "player 30 30", "object 45455 Mirror 10 10", "object 45456 Other 11 10",
				"npc 11708 Tracked 12 12", "npc 11790 Akkha 34 34");
		GameObject mirror = (GameObject) host.client.objects.get(0);
		assertEquals(1, tracker.getObjects().size());
		assertTrue(tracker.getObjects().contains(mirror));
		assertEquals(1, tracker.getNpcs().size());
		assertSame(npc(11790), tracker.getNpc());
		host.eventBus.post(new GameObjectDespawned(mirror));
		host.play("despawn 11708");
		assertTrue(tracker.getObjects().isEmpty());
		assertTrue(tracker.getNpcs().isEmpty());
		// the chat triggers are blank hidden strings: "" is in every message
		assertFalse(tracker.isChatFlagged());
		host.play("chat anything");
		assertTrue(tracker.isChatFlagged());
		// a scene load drops what the old scene held and keeps what the loading scene has
		host.play("object 45455 Mirror 10 10", "npc 11708 Tracked 12 12");
		host.client.objects.clear();
		host.play("object 45455 Mirror 20 20", "gamestate LOADING");
		assertEquals(Set.of(host.client.objects.get(0)), tracker.getObjects());
		assertTrue(tracker.getNpcs().isEmpty());
	}
}
