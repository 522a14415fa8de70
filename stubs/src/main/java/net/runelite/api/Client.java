// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import java.awt.Canvas;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.EnumSet;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.widgets.Widget;
import net.unethicalite.api.magic.Spell;
import net.unethicalite.api.widgets.Tab;

/**
 * The game held in memory. The host (or a test) sets the state; the plugin's queries read it
 * and its actions change it, each action printed as one line.
 */
public class Client {
	/** Special attack energy, in tenths of a percent. */
	public static final int SPEC_ENERGY_VARP = 300;
	private static Client current;

	public final List<NPC> npcs = new ArrayList<>();
	public final List<Player> players = new ArrayList<>();
	public final List<TileObject> objects = new ArrayList<>();
	public final List<TileItem> tileItems = new ArrayList<>();
	public final List<GraphicsObject> graphicsObjects = new ArrayList<>();
	public final List<Projectile> projectiles = new ArrayList<>();
	public final List<World> worlds = new ArrayList<>();
	public final Map<Integer, Integer> varbits = new HashMap<>();
	public final Map<Integer, Integer> varps = new HashMap<>();
	public final Map<Skill, Integer> realLevels = new EnumMap<>(Skill.class);
	public final Map<Skill, Integer> boostedLevels = new EnumMap<>(Skill.class);
	public final Set<Prayer> activePrayers = EnumSet.noneOf(Prayer.class);
	public final Map<Integer, Widget> widgets = new HashMap<>();
	/** Item prices that the host knows (0 when unknown). */
	public final Map<Integer, Integer> prices = new HashMap<>();
	public final ItemContainer inventory = new ItemContainer(InventoryID.INVENTORY, 28);
	public final ItemContainer equipment = new ItemContainer(InventoryID.EQUIPMENT, 14);
	public final ItemContainer bank = new ItemContainer(InventoryID.BANK, 800);
	public final Map<InventoryID, ItemContainer> containers = new EnumMap<>(InventoryID.class);
	public final List<String> actions = new ArrayList<>();
	public final List<String> dialogOptions = new ArrayList<>();
	public boolean dialogOpen;
	public boolean dialogContinue;
	public boolean bankOpen;
	public boolean hopperOpen;
	public boolean runEnabled;
	public boolean staminaBoosted;
	public boolean specEnabled;
	public boolean poisoned;
	public boolean venomed;
	public boolean instanced = true;
	public boolean printActions = true;
	public int runEnergy = 100;
	public int attackStyle;
	public int spellbook;
	public int world = 301;
	public int tickCount;
	public int plane;
	public int baseX;
	public int baseY;
	public int[] mapRegions = new int[0];
	public int keyboardIdleTicks;
	public int mouseIdleTicks;
	public WorldPoint destination;
	public Tab openTab = Tab.INVENTORY;
	public Spell selectedSpell;
	public final Set<WorldPoint> blocked = new java.util.HashSet<>();
	public GameState gameState = GameState.LOGGED_IN;
	public Player localPlayer;
	private final Canvas canvas = new Canvas();

	public Client() {
		current = this;
		for (Skill skill : Skill.values()) {
			realLevels.put(skill, 99);
			boostedLevels.put(skill, 99);
		}
		varps.put(SPEC_ENERGY_VARP, 1000);
		containers.put(InventoryID.INVENTORY, inventory);
		containers.put(InventoryID.EQUIPMENT, equipment);
		containers.put(InventoryID.BANK, bank);
		localPlayer = new Player("Player", new WorldPoint(3200, 3200, 0));
		players.add(localPlayer);
	}

	public static Client current() {
		return current;
	}

	/** Records an action that the plugin took, and prints it as one line. */
	public void act(String action) {
		actions.add(action);
		if (printActions) {
			System.out.println("[action] " + action);
		}
	}

	/**
	 * One game tick of the host: the tick count goes up, landed projectiles are gone, and the player runs
	 * (two tiles, one walking) towards the destination, straight where it can.
	 */
	public void tick() {
		tickCount++;
		// a projectile is gone once it has landed
		projectiles.removeIf(p -> p.getEndCycle() < getGameCycle());
		WorldPoint at = localPlayer.getWorldLocation();
		if (destination == null || destination.equals(at) || destination.getPlane() != at.getPlane()) {
			localPlayer.setMoving(false);
			destination = null;
			return;
		}
		for (int step = 0; step < (runEnabled ? 2 : 1) && !at.equals(destination); step++) {
			WorldPoint next = at.dx(Integer.signum(destination.getX() - at.getX())).dy(Integer.signum(destination.getY() - at.getY()));
			if (blocked.contains(next)) {
				break;
			}
			at = next;
		}
		localPlayer.setMoving(!at.equals(localPlayer.getWorldLocation()));
		localPlayer.setWorldLocation(at);
	}

	/** A raw menu action: identifier, opcode and the two params. */
	public void interact(int identifier, int opcode, int param0, int param1) {
		act("menu action " + opcode + " on " + identifier + " (" + param0 + ", " + param1 + ")");
	}

	public Player getLocalPlayer() {
		return localPlayer;
	}

	public int getTickCount() {
		return tickCount;
	}

	/**
	 * The cycle here is always the tick count times 30, so it changes only when tick() runs,
	 * unlike RuneLite, whose client cycle keeps counting between game ticks.
	 */
	public int getGameCycle() {
		return tickCount * 30;
	}

	public int getPlane() {
		return plane;
	}

	public int getBaseX() {
		return baseX;
	}

	public int getBaseY() {
		return baseY;
	}

	public int[] getMapRegions() {
		return mapRegions;
	}

	public boolean isInInstancedRegion() {
		return instanced;
	}

	public GameState getGameState() {
		return gameState;
	}

	public int getRealSkillLevel(Skill skill) {
		return realLevels.getOrDefault(skill, 1);
	}

	public int getBoostedSkillLevel(Skill skill) {
		return boostedLevels.getOrDefault(skill, 1);
	}

	public int getVarbitValue(int varbit) {
		return varbits.getOrDefault(varbit, 0);
	}

	public int getVarpValue(int varp) {
		return varps.getOrDefault(varp, 0);
	}

	public ItemContainer getItemContainer(InventoryID id) {
		return containers.get(id);
	}

	public Widget getWidget(int packedId) {
		return widgets.get(packedId);
	}

	public Widget getWidget(int group, int child) {
		return widgets.get(group << 16 | child);
	}

	public List<GraphicsObject> getGraphicsObjects() {
		return graphicsObjects;
	}

	public List<Projectile> getProjectiles() {
		return projectiles;
	}

	public List<NPC> getNpcs() {
		return npcs;
	}

	public List<Player> getPlayers() {
		return players;
	}

	public Scene getScene() {
		return new Scene(this);
	}

	public Canvas getCanvas() {
		return canvas;
	}

	/**
	 * Every call gives a new all-zero array, so all tiles read as flat, unlike RuneLite, which
	 * returns the scene's real tile heights.
	 */
	public int[][][] getTileHeights() {
		return new int[4][104][104];
	}

	/**
	 * A new all-zero array on each call, so no tile has any flag set, unlike RuneLite, which
	 * returns the scene's tile settings.
	 */
	public byte[][][] getTileSettings() {
		return new byte[4][104][104];
	}

	public int getKeyboardIdleTicks() {
		return keyboardIdleTicks;
	}

	public int getMouseIdleTicks() {
		return mouseIdleTicks;
	}
}
