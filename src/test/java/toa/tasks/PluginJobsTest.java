package toa.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Host;
import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.overlay.debug.DebugOverlay;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import net.runelite.api.NPC;
import net.runelite.api.Perspective;
import net.runelite.api.Point;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.ChatMessage;
import net.runelite.api.events.SoundEffectPlayed;
import net.runelite.api.ChatMessageType;
import net.runelite.client.game.ItemStack;
import net.runelite.client.plugins.loottracker.LootReceived;
import net.runelite.client.ui.ColorScheme;
import net.runelite.client.ui.overlay.Overlay;
import net.runelite.standin.WebhookReceiver;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 16-18: the overlays the plugin adds (each draws what its tracker holds), the trackers it puts
 * on the event bus, and the plugin's own chat, sound and loot handlers. Everything through Host.
 */
class PluginJobsTest extends HostTest {
	// a region no task gates on, so ticks leave the player where he stands
	private static final int REGION = 12850;

	/** The plugin is not started here (each test starts it), and its actions are printed. */
	@BeforeEach
	@Override
	void start() throws Exception {
		host = new Host();
		host.play("region " + REGION, "player 30 30");
	}

	@AfterEach
	@Override
	void stop() throws Exception {
		super.stop();
		WorldState.reset();
	}

	private WorldPoint at(int x, int y) {
		return WorldPoint.fromRegion(REGION, x, y, 0);
	}

	private <T> T overlay(Class<T> type) {
		return type.cast(host.overlayManager.getOverlays().stream().filter(type::isInstance).findFirst().orElseThrow());
	}

	private static BufferedImage draw(Overlay overlay) {
		BufferedImage image = new BufferedImage(Perspective.VIEW, Perspective.VIEW, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		overlay.render(g);
		g.dispose();
		return image;
	}

	/** Whether a pixel of about this colour was drawn on (or on the outline of) the tile. */
	private boolean drawn(BufferedImage image, WorldPoint tile, Color color) {
		Point c = Perspective.tileCenter(host.client, tile);
		for (int x = c.getX() - 13; x <= c.getX() + 13; x++) {
			for (int y = c.getY() - 13; y <= c.getY() + 13; y++) {
				int argb = image.getRGB(x, y);
				if (argb >>> 24 > 0 && Math.abs((argb >> 16 & 255) - color.getRed()) <= 10
						&& Math.abs((argb >> 8 & 255) - color.getGreen()) <= 10 && Math.abs((argb & 255) - color.getBlue()) <= 10) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean blank(BufferedImage image) {
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (image.getRGB(x, y) >>> 24 > 0) {
					return false;
				}
			}
		}
		return true;
	}

	/** The plugin's own run-time strings; used only to build matching messages, never shown. */
	private static String[] pluginStrings() throws Exception {
		Field field = SquireRennoVel.class.getDeclaredField("strings");
		field.setAccessible(true);
		return (String[]) field.get(null);
	}

	// --- overlays ---

	@Test
	void highlightOverlayDrawsNpcTracker2ObjectsAndNpcs() throws Exception {
		// an object already there when the plugin starts is picked up by the tracker's reset in onStart
		host.play("object 45455 Orb 32 30");
		host.start();
		host.play("object 45454 Other 28 30", "npc 11708 Shadow 30 33", "npc 11707 Other 30 27");
		BufferedImage image = draw(overlay(HighlightOverlay.class));
		assertTrue(drawn(image, at(32, 30), ColorScheme.BRAND_YELLOW));
		assertTrue(drawn(image, at(30, 33), ColorScheme.BRAND_ORANGE));
		assertFalse(drawn(image, at(28, 30), ColorScheme.BRAND_YELLOW));
		assertFalse(drawn(image, at(30, 27), ColorScheme.BRAND_ORANGE));
	}

	@Test
	void groundObjectOverlayMarksLitPlates() throws Exception {
		host.start();
		host.play("object 45341 Plate 32 30", "object 45341 Plate 30 32", "object 45341 Plate 32 30", "object 45340 Plate 28 30");
		BufferedImage image = draw(overlay(GroundObjectOverlay.class));
		assertTrue(drawn(image, at(32, 30), Color.GREEN));
		assertTrue(drawn(image, at(30, 32), Color.GREEN));
		assertFalse(drawn(image, at(28, 30), Color.GREEN));
	}

	@Test
	void projectileOverlayMarksTargetsUntilTheyLand() throws Exception {
		host.start();
		host.play("npc 11700 Dummy 34 30", "projectile 2181 player 3", "projectile 2187 11700 3", "projectile 2000 11700 3");
		OverlayData data = host.injector.getInstance(OverlayData.class);
		assertEquals(1, data.getMagicProjectiles().size());
		assertEquals(1, data.getRangeProjectiles().size());
		BufferedImage image = draw(overlay(ProjectileOverlay.class));
		assertTrue(drawn(image, at(30, 30), new Color(255, 0, 0)));
		assertTrue(drawn(image, at(34, 30), new Color(255, 60, 60)));

		// landing on the current cycle still draws; one tick later both are dropped
		host.play("tick 3");
		image = draw(overlay(ProjectileOverlay.class));
		assertTrue(drawn(image, at(30, 30), new Color(255, 0, 0)) && drawn(image, at(34, 30), new Color(255, 60, 60)));
		host.play("tick");
		assertTrue(blank(draw(overlay(ProjectileOverlay.class))));
		assertTrue(data.getMagicProjectiles().isEmpty() && data.getRangeProjectiles().isEmpty());
	}

	@Test
	void npcHullOverlayOutlinesNpcTrackerNpcs() throws Exception {
		host.start();
		host.play("npc 11783 Thing 32 30", "npc 11782 Other 28 30");
		BufferedImage image = draw(overlay(NpcHullOverlay.class));
		assertTrue(drawn(image, at(32, 30), Color.BLUE));
		assertFalse(drawn(image, at(28, 30), Color.BLUE));
		host.play("despawn 11783");
		assertTrue(host.injector.getInstance(NpcTracker.class).getNpcs().isEmpty());
		assertTrue(blank(draw(overlay(NpcHullOverlay.class))));
	}

	@Test
	void graphicsObjectOverlayColoursByFrameAndAgesOut() throws Exception {
		host.start();
		host.play("graphics 1446 32 30 frame=5", "graphics 1446 28 30 frame=9", "graphics 1446 30 33 frame=12",
				"graphics 1446 30 27 frame=13", "graphics 1445 34 34");
		GraphicsObjectOverlay overlay = overlay(GraphicsObjectOverlay.class);
		BufferedImage image = draw(overlay);
		assertTrue(drawn(image, at(32, 30), new Color(255, 155, 55)));
		assertTrue(drawn(image, at(28, 30), Color.RED));
		assertTrue(drawn(image, at(30, 33), Color.GREEN));
		assertFalse(drawn(image, at(30, 27), Color.GREEN));
		assertFalse(drawn(image, at(34, 34), Color.GREEN));

		// kept while 8 ticks old, dropped at 9
		host.play("tick 8");
		assertTrue(drawn(draw(overlay), at(30, 33), Color.GREEN));
		host.play("tick");
		assertTrue(blank(draw(overlay)));
	}

	@Test
	void debugOverlayListsLootTrackerSupplies() throws Exception {
		host.start();
		DebugOverlay overlay = overlay(DebugOverlay.class);
		BufferedImage image = new BufferedImage(200, 400, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		int before = overlay.render(g).height;

		// the supply chest widget 778.5 loads with two nectar doses and three tears
		host.play("widget 778 5 Chest 27315:1 27317:1 27327:3 -1:0");
		assertEquals(Map.of(ItemId.NECTAR, 2, ItemId.TEARS_OF_ELIDINIS, 3), host.injector.getInstance(LootTracker.class).getItemCounts());
		Dimension after = overlay.render(g);
		assertEquals(2 * (g.getFontMetrics().getHeight() + 2), after.height - before);

		host.plugin.setPaintDisabled(true);
		assertNull(overlay.render(g));
		g.dispose();
	}

	@Test
	void hazardOverlayDrawsWorldStatePoints() throws Exception {
		host.start();
		host.play("npc 11738 Wave 34 30");
		NPC wave = host.client.npcs.get(0);
		HazardOverlay overlay = overlay(HazardOverlay.class);
		assertTrue(blank(draw(overlay)));
		// what DodgeWaveTask records: the tile it picked and the wave NPCs in the row
		WorldState.setFirstPoint(at(32, 30));
		WorldState.setNpcs(List.of(wave));
		BufferedImage image = draw(overlay);
		assertTrue(drawn(image, at(32, 30), Color.GREEN));
		assertTrue(drawn(image, at(34, 30), Color.RED));
	}

	@Test
	void allOverlaysRenderIntoPng() throws Exception {
		host.start();
		host.play("object 45455 Orb 32 30", "npc 11708 Shadow 30 33", "npc 11783 Thing 28 30", "graphics 1446 30 27",
				"object 45341 Plate 33 33", "projectile 2181 player 3", "tick");
		WorldState.setFirstPoint(at(31, 31));
		File png = File.createTempFile("overlays", ".png");
		png.deleteOnExit();
		String out = stdout(() -> host.render(png));
		assertFalse(out.contains("[overlay]"), out);
		assertTrue(out.contains("rendered 8 overlays"), out);
		assertTrue(png.length() > 0);
		// TileHighlightOverlay stops short: AkkhaArea lists no marker objects yet, so nothing is queued to draw
		assertTrue(host.injector.getInstance(NpcTracker2.class).getPending().isEmpty());
		assertTrue(blank(draw(overlay(TileHighlightOverlay.class))));
	}

	// --- trackers ---

	@Test
	void graphicsTrackerCollectsAttackGraphicsUntilAnNpcAnimates() throws Exception {
		host.start();
		GraphicsTracker tracker = host.injector.getInstance(GraphicsTracker.class);
		host.play("npc 11761 Warden 30 35", "graphics 2220 31 30", "graphics 2223 32 30", "graphics 2224 33 30", "graphics 2251 29 30");
		assertEquals(2, tracker.getGraphicsObjects().size());
		host.play("anim player 1", "anim 11761 9685");
		assertEquals(2, tracker.getGraphicsObjects().size());
		host.play("anim 11761 9686", "tick 10");
		assertTrue(tracker.getGraphicsObjects().isEmpty());
		// 2251 is kept apart and never ages out
		assertEquals(1, tracker.getSecondaryObjects().size());
	}

	@Test
	void hitsplatTrackerSumsMyHitsDuringTheSpecAnimation() throws Exception {
		host.start();
		HitsplatTracker tracker = host.injector.getInstance(HitsplatTracker.class);
		host.play("npc 11700 A 32 30", "npc 11701 B 28 30", "hitsplat 11700 9 mine");
		assertEquals(0, tracker.getDamageTotal());
		host.play("anim player 7642", "hitsplat 11700 9 mine", "hitsplat 11700 5 mine", "hitsplat 11700 30", "hitsplat player 4 mine");
		assertEquals(14, tracker.getDamageFor(host.client.npcs.get(0)));
		host.play("hitsplat 11701 3 mine");
		assertEquals(0, tracker.getDamageFor(host.client.npcs.get(0)));
		assertEquals(3, tracker.getDamageTotal());
	}

	// --- the plugin's own handlers ---

	@Test
	void chatCountersAndStreakReset() throws Exception {
		host.start();
		String[] s = pluginStrings();
		SquireRennoVel plugin = host.plugin;
		String none = "\u0001";
		for (String message : new String[]{none, none + s[2], none + s[2], none}) {
			host.eventBus.post(new ChatMessage(ChatMessageType.GAMEMESSAGE, "", message));
		}
		assertEquals(2, plugin.getStreak());
		assertEquals(0, plugin.getStartCount() + plugin.getChatCountA());

		// a start message counts and resets the streak
		host.eventBus.post(new ChatMessage(ChatMessageType.GAMEMESSAGE, "", s[0] + none));
		assertEquals(1, plugin.getStartCount());
		assertEquals(0, plugin.getStreak());
		// contains is enough for the other counter, which resets the streak too; startsWith is not
		host.eventBus.post(new ChatMessage(ChatMessageType.GAMEMESSAGE, "", none + s[2]));
		host.eventBus.post(new ChatMessage(ChatMessageType.GAMEMESSAGE, "", none + s[1] + none));
		host.eventBus.post(new ChatMessage(ChatMessageType.GAMEMESSAGE, "", none + s[0]));
		assertEquals(1, plugin.getChatCountA());
		assertEquals(0, plugin.getStreak());
		assertEquals(1, plugin.getStartCount());
	}

	@Test
	void soundMutingByPlainIds() throws Exception {
		host.start();
		for (int id : new int[]{2662, 2670, 2675, 2680, 2682, 2684, 2691, 1982, 3825, 3826}) {
			SoundEffectPlayed sound = new SoundEffectPlayed(id);
			host.eventBus.post(sound);
			assertTrue(sound.isConsumed(), "muted " + id);
		}
		for (int id : new int[]{2661, 2671, 2674, 2681, 2683, 2692, 1981, 3824, 3827}) {
			SoundEffectPlayed sound = new SoundEffectPlayed(id);
			host.eventBus.post(sound);
			assertFalse(sound.isConsumed(), "played " + id);
		}
	}

	@Test
	void lootMessagePostsToTheWebhookAndAnonymizes() throws Exception {
		WebhookReceiver receiver = new WebhookReceiver(0);
		receiver.start();
		try {
			host.start();
			String source = "\u0001" + pluginStrings()[3];
			List<ItemStack> withUnique = List.of(new ItemStack(1, 2, null), new ItemStack(27226, 1, null));
			// no URL yet: nothing is sent; a source that is not the raid: nothing is sent
			host.eventBus.post(new LootReceived(source, withUnique));
			host.play("config webhookUrl http://127.0.0.1:" + receiver.getPort() + "/", "varbit 14380 7");
			host.eventBus.post(new LootReceived("\u0001", withUnique));

			host.eventBus.post(new LootReceived(source, withUnique));
			String first = awaitBody(receiver, 1);
			assertTrue(first.contains("unique") && first.contains("27226") && first.contains("supplies"), first);
			assertTrue(first.contains(host.client.getLocalPlayer().getName()), first);

			host.play("config anonymize true");
			host.eventBus.post(new LootReceived(source, List.of(new ItemStack(1, 2, null))));
			String second = awaitBody(receiver, 2);
			assertFalse(second.contains(host.client.getLocalPlayer().getName()), second);
			assertFalse(second.contains("unique"), second);
			assertEquals(2, receiver.received().size());
		} finally {
			receiver.stop();
		}
	}

	/** LootWebhook posts in the background: poll the receiver, at most 10 s. */
	private static String awaitBody(WebhookReceiver receiver, int count) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (receiver.received().size() < count && System.nanoTime() < end) {
			Thread.onSpinWait();
		}
		assertEquals(count, receiver.received().size());
		return receiver.received().get(count - 1);
	}
}
