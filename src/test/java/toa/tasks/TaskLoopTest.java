/*
 * Runs the plugin's task loop through the host's script and checks what one tick does. It covers
 * which tasks act and in what order, which tasks a sleeping or blocking task holds back, and that
 * event handlers hear events only between start and stop. Each test sets up a scene with script
 * lines and advances ticks. It then reads host.client.actions, the log of client actions that is
 * never cleared here, and the manager's current task text. The start and stop overrides wrap the
 * HostTest lifecycle with printed actions and a cleared Sleeper hold.
 */
package toa.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.runelite.api.ChatMessageType;
import net.runelite.api.events.ChatMessage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The tick loop as the plugin's tasks rely on it, with the plugin's own tasks in the lobby: higher
 * priority first, a blocking task that acted ends the tick, an exception in one task does not stop
 * the others, register=true tasks hear events only while the plugin runs.
 */
class TaskLoopTest extends HostTest {
	/** Actions stay printed: what play(...) and post(...) return shows any the run takes. */
	@BeforeEach
	@Override
	void start() throws Exception {
		super.start();
		// With printing on, every client action also goes to stdout, so the text captured by play
		// and post includes it.
		host.client.printActions = true;
	}

	@AfterEach
	@Override
	void stop() throws Exception {
		super.stop();
		// Sleeper's hold is static, so a pause set by one test would otherwise still hold tasks
		// back in the next.
		Sleeper.forceStop();
	}

	/** Posts the event and returns what the run printed. */
	private String post(Object event) throws Exception {
		// The captured text holds anything the bus prints for a handler that throws, as well as
		// any printed actions.
		return stdout(() -> host.eventBus.post(event));
	}

	private String current() {
		// The status text of the task that took the tick, compared below with texts such as
		// "Sleeping" and "Preventing Logout".
		return host.plugin.getManager().getCurrentTask();
	}

	@Test
	void aBlockingHopEndsTheTickAfterTheHigherRunTask() throws Exception {
		// the loadout is not met and the bank is closed: WorldHopTask (1000, blocking) hops first
		host.play("world 301 0 0", "world 302 0 0", "region 13454", "player 30 30", "loadout 27315:2", "tick");
		// RunEnergyTask (MAX) ran before it; PreventLogoutTask (0), which acts on its first run, did not
		assertEquals(List.of("toggle run on", "open world hopper"), host.client.actions);
		assertEquals("Hopping to different world", current());
		host.play("tick");
		// The log is not cleared between ticks, so index 2 is the first action after the two from
		// the first tick.
		assertEquals("hop to world 302", host.client.actions.get(2));
		// the hop then sleeps 40 ticks and the lower tasks get their turn
		host.play("tick");
		assertEquals("Preventing Logout", current());
		assertEquals(3, host.client.actions.size());
	}

	@Test
	void aSleeperHoldKeepsLowerTasksOutButNotHigherOnes() throws Exception {
		host.play("region 13454", "player 30 30", "set bankOpen true", "bank 27315 Nectar_(4) 10", "loadout 27315:2");
		// The two-tick hold is set before any tick runs, so it covers the first two ticks of the
		// script below.
		Sleeper.pause(2);
		host.play("tick 2");
		// Sleeper (75) held BankingTask (10) for two ticks; RunEnergyTask (MAX) still ran
		assertEquals(List.of("toggle run on"), host.client.actions);
		assertEquals("Sleeping", current());
		host.play("tick");
		// Once the hold is used up, BankingTask withdraws once per missing potion: the loadout
		// 27315:2 asks for two, so there are two withdraw lines.
		assertEquals(List.of("toggle run on", "withdraw Nectar (4) (27315)", "withdraw Nectar (4) (27315)"), host.client.actions);
		assertEquals("Banking to go back in", current());
	}

	@Test
	void anExceptionInOneTaskDoesNotStopTheOthers() throws Exception {
		host.play("region 13454", "player 30 30", "set bankOpen true", "bank 27315 Nectar_(4) 10", "loadout 27315:2", "tick");
		// with the nectar in the inventory, three tasks throw on their hidden strings, highest first ...
		String out = play("tick");
		int decant = out.indexOf("[task] Decanting potions (DecantPotionsTask) threw java.lang.NullPointerException");
		int salts = out.indexOf("[task] Smelling salts (SmellingSaltsTask) threw java.lang.NullPointerException");
		int stamina = out.indexOf("[task] Drinking stamina (DrinkStaminaTask) threw java.lang.NullPointerException");
		// indexOf gives -1 for a missing line, so decant >= 0 requires the decant line to be
		// present. The other two must come after it, but their order relative to each other is not
		// checked.
		assertTrue(decant >= 0 && salts > decant && stamina > decant, out);
		// ... and PreventLogoutTask, at priority 0, still acts in that tick
		assertEquals("Preventing Logout", current());
	}

	@Test
	void registeredTasksTrackersAndHandlersHearEventsOnlyWhileThePluginRuns() throws Exception {
		host.play("region 13454", "player 30 30", "npc 11783 Thing 32 30");
		NpcTracker tracker = host.injector.getInstance(NpcTracker.class);
		ChatMessage chat = new ChatMessage(ChatMessageType.GAMEMESSAGE, "", "anything");
		// RedXCycleTask (register=true) hears the chat: its handler throws on a hidden string, printed by the bus
		assertTrue(post(chat).contains("[eventbus] RedXCycleTask.onChatMessage threw"));
		// While the plugin runs, the sound is muted, and the tracker has recorded the one NPC
		// spawned above.
		assertTrue(play("sound 2690").contains("sound 2690 muted"));
		assertEquals(1, tracker.getNpcs().size());

		// Stopping the plugin ends its event subscriptions, so the lines below check that each
		// listener has gone quiet.
		host.stop();
		// An empty capture means no handler heard the chat.
		assertEquals("", post(chat));
		assertTrue(play("sound 2690").contains("sound 2690 played"));
		host.play("npc 11783 Thing 28 30");
		// Still 1 after a second NPC spawns: the tracker no longer records spawns.
		assertEquals(1, tracker.getNpcs().size());
	}
}
