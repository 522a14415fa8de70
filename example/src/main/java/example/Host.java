// Stand-in of the host client: the example that loads the plugin and plays a scenario (see README).
package example;

import com.google.inject.Guice;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.inject.Injector;
import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import javax.imageio.ImageIO;
import net.runelite.api.Actor;
import net.runelite.api.ChatMessageType;
import net.runelite.api.Client;
import net.runelite.api.EquipmentInventorySlot;
import net.runelite.api.GameState;
import net.runelite.api.GameObject;
import net.runelite.api.GraphicsObject;
import net.runelite.api.GroundObject;
import net.runelite.api.Hitsplat;
import net.runelite.api.InventoryID;
import net.runelite.api.Item;
import net.runelite.api.ItemContainer;
import net.runelite.api.MenuAction;
import net.runelite.api.MenuEntry;
import net.runelite.api.NPC;
import net.runelite.api.Perspective;
import net.runelite.api.Projectile;
import net.runelite.api.Skill;
import net.runelite.api.TileItem;
import net.runelite.api.World;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.ActorDeath;
import net.runelite.api.events.AnimationChanged;
import net.runelite.api.events.ChatMessage;
import net.runelite.api.events.GameObjectSpawned;
import net.runelite.api.events.GameStateChanged;
import net.runelite.api.events.GameTick;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.api.events.GroundObjectSpawned;
import net.runelite.api.events.HitsplatApplied;
import net.runelite.api.events.MenuOptionClicked;
import net.runelite.api.events.NpcDespawned;
import net.runelite.api.events.NpcSpawned;
import net.runelite.api.events.ProjectileSpawned;
import net.runelite.api.events.SoundEffectPlayed;
import net.runelite.api.events.StatChanged;
import net.runelite.api.events.WidgetLoaded;
import net.runelite.api.widgets.Widget;
import net.runelite.client.config.ConfigGroup;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.EventBus;
import net.runelite.client.game.ItemStack;
import net.runelite.client.plugins.PluginManager;
import net.runelite.client.plugins.loottracker.LootReceived;
import net.runelite.client.plugins.squire.bankloadouts.BankLoadout;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.runelite.client.ui.overlay.Overlay;
import net.runelite.client.ui.overlay.OverlayManager;
import net.runelite.client.ui.overlay.OverlayPosition;

/**
 * Plays the host's part: builds the stand-in's game, creates the plugin's injector with the plugin as
 * its module, starts it, plays the lines of a scenario (game state, events, ticks, renders) and stops it.
 * Coordinates in a scenario are local to the region of its last "region" line.
 */
public final class Host {
	public final Client client = new Client();
	public final SquireRennoVel plugin = new SquireRennoVel();
	public final Injector injector;
	public final EventBus eventBus;
	public final ConfigManager configManager;
	public final OverlayManager overlayManager;
	private final PluginManager pluginManager;
	private final String configGroup = TOAConfig.class.getAnnotation(ConfigGroup.class).value();
	private int region;

	public Host() {
		Injector parent = Guice.createInjector(binder -> {
			binder.bind(Client.class).toInstance(client);
			// the host's executor; tasks handed to it run at once, on the client thread
			binder.bind(ExecutorService.class).toInstance(MoreExecutors.newDirectExecutorService());
		});
		injector = parent.createChildInjector(plugin, binder -> binder.bind(SquireRennoVel.class).toInstance(plugin));
		eventBus = injector.getInstance(EventBus.class);
		configManager = injector.getInstance(ConfigManager.class);
		overlayManager = injector.getInstance(OverlayManager.class);
		pluginManager = injector.getInstance(PluginManager.class);
	}

	public static void main(String[] args) throws Exception {
		Host host = new Host();
		host.printKeys();
		host.start();
		Path scenario = Paths.get(args.length > 0 ? args[0] : "example/sample.scenario");
		try {
			host.play(Files.readAllLines(scenario), args.length > 1 ? args[1] : null);
			host.stop();
		} catch (Exception e) {
			// a failing line ends the run
			e.printStackTrace(System.out);
			System.exit(1);
		}
		// the client closes with the plugin's own threads
		System.exit(0);
	}

	/** Key presses that reach the client's canvas (from the plugin's own threads) are printed as actions. */
	private void printKeys() {
		KeyboardFocusManager.setCurrentKeyboardFocusManager(new DefaultKeyboardFocusManager() {
			@Override
			public boolean dispatchEvent(AWTEvent e) {
				if (e.getID() == KeyEvent.KEY_PRESSED && e.getSource() == client.getCanvas()) {
					client.act("press key " + KeyEvent.getKeyText(((KeyEvent) e).getKeyCode()));
				}
				return super.dispatchEvent(e);
			}
		});
	}

	public void start() throws Exception {
		pluginManager.startPlugin(plugin);
	}

	public void stop() throws Exception {
		pluginManager.stopPlugin(plugin);
	}

	/** Plays scenario lines; "render" without a file writes to defaultPng. */
	public void play(List<String> lines, String defaultPng) throws Exception {
		for (String raw : lines) {
			String line = raw.trim();
			if (!line.isEmpty() && !line.startsWith("#")) {
				System.out.println("> " + line);
				line(line.split("\\s+"), defaultPng);
			}
		}
	}

	public void play(String... lines) throws Exception {
		play(Arrays.asList(lines), null);
	}

	private void line(String[] a, String defaultPng) throws Exception {
		switch (a[0]) {
			case "region":
				region = Integer.parseInt(a[1]);
				client.mapRegions = Arrays.stream(a, 1, a.length).mapToInt(Integer::parseInt).toArray();
				WorldPoint sw = WorldPoint.fromRegion(region, 0, 0, 0);
				client.baseX = sw.getX() - 20;
				client.baseY = sw.getY() - 20;
				break;
			case "player":
				client.plane = a.length > 3 ? Integer.parseInt(a[3]) : 0;
				client.destination = null;
				client.getLocalPlayer().setWorldLocation(at(a, 1));
				break;
			case "npc": {
				NPC npc = new NPC(Integer.parseInt(a[1]), name(a[2]), at(a, 3));
				options(npc, a, 5);
				client.npcs.add(npc);
				eventBus.post(new NpcSpawned(npc));
				break;
			}
			case "anim":
				for (Actor actor : actors(a[1])) {
					actor.setAnimation(Integer.parseInt(a[2]));
					eventBus.post(new AnimationChanged(actor));
				}
				break;
			case "despawn":
				for (Actor actor : actors(a[1])) {
					client.npcs.remove(actor);
					eventBus.post(new NpcDespawned((NPC) actor));
				}
				break;
			case "spotanim":
				for (Actor actor : actors(a[1])) {
					actor.setGraphic(Integer.parseInt(a[2]));
				}
				break;
			case "death":
				for (Actor actor : actors(a[1])) {
					actor.setDead(true);
					eventBus.post(new ActorDeath(actor));
				}
				break;
			case "object": {
				GameObject object = new GameObject(Integer.parseInt(a[1]), name(a[2]), at(a, 3), actions(a, 5));
				client.objects.add(object);
				eventBus.post(new GameObjectSpawned(object));
				break;
			}
			case "ground": {
				GroundObject object = new GroundObject(Integer.parseInt(a[1]), name(a[2]), at(a, 3), actions(a, 5));
				client.objects.add(object);
				eventBus.post(new GroundObjectSpawned(object));
				break;
			}
			case "graphics": {
				GraphicsObject object = new GraphicsObject(Integer.parseInt(a[1]), at(a, 2));
				object.setFrame(Integer.parseInt(option(a, 4, "frame", "0")));
				client.graphicsObjects.add(object);
				eventBus.post(new GraphicsObjectCreated(object));
				break;
			}
			case "projectile": {
				Actor target = actors(a[2]).stream().findFirst().orElse(null);
				Projectile projectile = new Projectile(Integer.parseInt(a[1]), target,
						a.length > 5 ? at(a, 4) : target == null ? null : target.getWorldLocation(),
						client.getGameCycle() + 30 * (a.length > 3 ? Integer.parseInt(a[3]) : 3));
				client.projectiles.add(projectile);
				eventBus.post(new ProjectileSpawned(projectile));
				break;
			}
			case "block":
				client.blocked.add(at(a, 1));
				break;
			case "tileitem": {
				TileItem item = new TileItem(Integer.parseInt(a[1]), name(a[2]), count(a, 5), at(a, 3));
				item.setTradable(!Arrays.asList(a).contains("untradable"));
				String price = option(a, 5, "price", null);
				if (price != null) {
					client.prices.put(item.getId(), Integer.parseInt(price));
				}
				client.tileItems.add(item);
				break;
			}
			case "world":
				client.worlds.add(new World(Integer.parseInt(a[1]), Integer.parseInt(a[2]), !Arrays.asList(a).contains("free"),
						!Arrays.asList(a).contains("special"), Integer.parseInt(a[3])));
				break;
			case "widget": {
				int id = Integer.parseInt(a[1]) << 16 | Integer.parseInt(a[2]);
				Widget widget = new Widget(id, name(a[3]), actions(a, 4));
				// ID:QTY words: the widget's item children
				widget.setChildren(Arrays.stream(a, 4, a.length).filter(w -> w.matches("-?\\d+:\\d+"))
						.map(w -> idQty(w)).map(item -> new Widget(id, name(a[3])).setItem(item[0], item[1]))
						.toArray(Widget[]::new));
				client.widgets.put(id, widget);
				eventBus.post(new WidgetLoaded(Integer.parseInt(a[1])));
				break;
			}
			case "container": {
				ItemContainer container = client.containers.computeIfAbsent(InventoryID.valueOf(a[1]), id -> new ItemContainer(id, 28));
				container.clear();
				for (int i = 2; i < a.length; i++) {
					int[] item = idQty(a[i]);
					container.add(item[0], item[1]);
				}
				break;
			}
			case "inv": {
				Item item = new Item(Integer.parseInt(a[1]), name(a[2]), count(a, 3), actions(a, 3));
				// slot=SLOT: the equipment slot that wearing it fills (a weapon's by default)
				Arrays.stream(a).skip(3).filter(w -> w.startsWith("slot="))
						.forEach(w -> item.equipsTo(EquipmentInventorySlot.valueOf(w.substring(5))));
				client.inventory.add(item);
				break;
			}
			case "equip":
				client.equipment.set(EquipmentInventorySlot.valueOf(a[3]).getSlotIdx(), new Item(Integer.parseInt(a[1]), name(a[2]), 1));
				break;
			case "bank":
				client.bank.add(new Item(Integer.parseInt(a[1]), name(a[2]), Integer.parseInt(a[3])));
				break;
			case "varbit":
				client.varbits.put(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
				break;
			case "varp":
				client.varps.put(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
				break;
			case "skill": {
				Skill skill = Skill.valueOf(a[1]);
				int real = Integer.parseInt(a[2]);
				int boosted = Integer.parseInt(a.length > 3 ? a[3] : a[2]);
				client.realLevels.put(skill, real);
				client.boostedLevels.put(skill, boosted);
				eventBus.post(new StatChanged(skill, real, boosted));
				break;
			}
			case "gamestate":
				client.gameState = GameState.valueOf(a[1]);
				eventBus.post(new GameStateChanged(client.gameState));
				break;
			case "set":
				Client.class.getField(a[1]).set(client, parse(Client.class.getField(a[1]).getType(), a[2]));
				break;
			case "dialog":
				client.dialogOpen = true;
				client.dialogContinue = "continue".equals(a[1]);
				if (!client.dialogContinue) {
					client.dialogOptions.addAll(Arrays.asList(name(a[1]).split("\\|")));
				}
				break;
			case "config":
				configManager.setConfiguration(configGroup, a[1], String.join(" ", Arrays.copyOfRange(a, 2, a.length)));
				break;
			case "gear":
				configManager.setConfiguration(configGroup, a[1], new ConfigStorageBox<>(new EquipmentSetup(
						Arrays.stream(a, 2, a.length).mapToInt(Integer::parseInt).toArray())));
				break;
			case "loadout": {
				Map<Integer, Integer> items = new HashMap<>();
				for (int i = 1; i < a.length; i++) {
					int[] item = idQty(a[i]);
					items.put(item[0], item[1]);
				}
				configManager.setConfiguration(configGroup, "loadout", new ConfigStorageBox<>(new BankLoadout(items)));
				break;
			}
			case "chat":
				eventBus.post(new ChatMessage(ChatMessageType.GAMEMESSAGE, "", name(String.join(" ", Arrays.copyOfRange(a, 1, a.length)))));
				break;
			case "loot": {
				List<ItemStack> items = new ArrayList<>();
				for (int i = 2; i < a.length; i++) {
					String[] idQty = a[i].split(":");
					items.add(new ItemStack(Integer.parseInt(idQty[0]), idQty.length > 1 ? Integer.parseInt(idQty[1]) : 1, null));
				}
				eventBus.post(new LootReceived(name(a[1]), items));
				break;
			}
			case "click": {
				MenuOptionClicked click = new MenuOptionClicked(new MenuEntry(name(a[1]), name(a[2]), 0,
						MenuAction.valueOf(a.length > 3 ? a[3] : "NPC_FIRST_OPTION"), 0, 0));
				eventBus.post(click);
				System.out.println("click " + (click.isConsumed() ? "consumed" : "passed"));
				break;
			}
			case "sound": {
				SoundEffectPlayed sound = new SoundEffectPlayed(Integer.parseInt(a[1]));
				eventBus.post(sound);
				System.out.println("sound " + a[1] + (sound.isConsumed() ? " muted" : " played"));
				break;
			}
			case "hitsplat":
				for (Actor actor : actors(a[1])) {
					eventBus.post(new HitsplatApplied(actor, new Hitsplat(Integer.parseInt(a[2]), a.length > 3 && "mine".equals(a[3]))));
				}
				break;
			case "tick":
				for (int i = 0, n = a.length > 1 ? Integer.parseInt(a[1]) : 1; i < n; i++) {
					tick();
				}
				break;
			case "render":
				render(a.length > 1 ? new File(a[1]) : defaultPng == null ? null : new File(defaultPng));
				break;
			default:
				throw new IllegalArgumentException("unknown scenario line: " + String.join(" ", a));
		}
	}

	/** One game tick: the host moves the player, then the tick event reaches the plugin. */
	public void tick() {
		client.tick();
		eventBus.post(new GameTick());
		System.out.println("tick " + client.getTickCount() + ": player at " + client.getLocalPlayer().getWorldLocation()
				+ ", task " + plugin.getManager().getCurrentTask());
	}

	/** Draws the scene's tiles and what stands on them, then each overlay the plugin added, into a PNG. */
	public void render(File file) throws Exception {
		if (file == null) {
			return;
		}
		BufferedImage image = new BufferedImage(Perspective.VIEW, Perspective.VIEW, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(30, 30, 30));
		g.fillRect(0, 0, Perspective.VIEW, Perspective.VIEW);
		g.setColor(new Color(60, 60, 60));
		for (int i = Perspective.VIEW / 2 % Perspective.TILE - Perspective.TILE / 2; i < Perspective.VIEW; i += Perspective.TILE) {
			g.drawLine(i, 0, i, Perspective.VIEW);
			g.drawLine(0, i, Perspective.VIEW, i);
		}
		for (NPC npc : client.npcs) {
			mark(g, npc.getWorldLocation(), new Color(200, 60, 60), String.valueOf(npc.getId()));
		}
		client.objects.forEach(o -> mark(g, o.getWorldLocation(), new Color(120, 120, 200), String.valueOf(o.getId())));
		mark(g, client.getLocalPlayer().getWorldLocation(), Color.WHITE, "you");
		int panelY = 5;
		for (Overlay overlay : overlayManager.getOverlays()) {
			boolean panel = overlay.getPosition() != OverlayPosition.DYNAMIC;
			Graphics2D og = (Graphics2D) g.create();
			if (panel) {
				og.translate(5, panelY);
			}
			try {
				java.awt.Dimension size = overlay.render(og);
				if (panel && size != null) {
					panelY += size.height + 5;
				}
			} catch (Exception e) {
				System.out.println("[overlay] " + overlay.getClass().getSimpleName() + " threw " + e);
			}
			og.dispose();
		}
		g.dispose();
		ImageIO.write(image, "png", file);
		System.out.println("rendered " + overlayManager.getOverlays().size() + " overlays to " + file);
	}

	private void mark(Graphics2D g, WorldPoint point, Color color, String label) {
		net.runelite.api.Point p = Perspective.tileCenter(client, point);
		if (p != null) {
			g.setColor(color);
			g.fillOval(p.getX() - 5, p.getY() - 5, 10, 10);
			g.drawString(label, p.getX() + 6, p.getY() - 6);
		}
	}

	private List<Actor> actors(String who) {
		List<Actor> found = new ArrayList<>();
		if ("player".equals(who)) {
			found.add(client.getLocalPlayer());
		} else {
			client.npcs.stream().filter(n -> n.getId() == Integer.parseInt(who)).forEach(found::add);
		}
		return found;
	}

	private WorldPoint at(String[] a, int from) {
		return WorldPoint.fromRegion(region, Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), client.plane);
	}

	private static void options(NPC npc, String[] a, int from) {
		for (int i = from; i < a.length; i++) {
			String[] kv = a[i].split("=", 2);
			if ("anim".equals(kv[0])) {
				npc.setAnimation(Integer.parseInt(kv[1]));
			} else if ("size".equals(kv[0])) {
				npc.setSize(Integer.parseInt(kv[1]));
			} else if ("actions".equals(kv[0])) {
				npc.setActions(name(kv[1]).split("\\|"));
			} else if ("spotanim".equals(kv[0])) {
				npc.setGraphic(Integer.parseInt(kv[1]));
			} else if ("hp".equals(kv[0])) {
				npc.setHealthRatio(Integer.parseInt(kv[1]));
			} else if ("orientation".equals(kv[0])) {
				npc.setOrientation(Integer.parseInt(kv[1]));
			}
		}
	}

	private static String[] actions(String[] a, int from) {
		String actions = option(a, from, "actions", null);
		return actions == null ? new String[0] : name(actions).split("\\|");
	}

	/** The value of a KEY=VALUE word from the index on, or the default. */
	private static String option(String[] a, int from, String key, String absent) {
		return Arrays.stream(a).skip(from).filter(w -> w.startsWith(key + "=")).map(w -> w.substring(key.length() + 1))
				.findFirst().orElse(absent);
	}

	/** An ID:QTY word as {id, quantity}. */
	private static int[] idQty(String word) {
		String[] parts = word.split(":");
		return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
	}

	/** An optional quantity at the index: 1 where it is absent or another word stands there. */
	private static int count(String[] a, int i) {
		return a.length > i && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 1;
	}

	/** Scenario words use _ for a space. */
	private static String name(String word) {
		return word.replace('_', ' ');
	}

	private static Object parse(Class<?> type, String value) {
		if (type == boolean.class) {
			return Boolean.parseBoolean(value);
		}
		if (type.isEnum()) {
			return Enum.valueOf(type.asSubclass(Enum.class), value);
		}
		return type == int.class ? (Object) Integer.parseInt(value) : value;
	}
}
