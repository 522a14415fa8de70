/*
 * Runs the shared logic for tasks in the Zebak boss room. It queries nearby NPCs, tile objects and
 * projectiles to work out which attack phase is active, which tiles hold poison objects or
 * incoming projectiles, and which nearby walkable tile is a safe place to stand. Subclasses supply
 * runPhase, and execute only calls it when the task's bound phase, if it has one, matches the
 * current phase. Every id and piece of text comes from the static integers and strings tables, so
 * those tables must be filled before any constant or helper is used. The remaining overrides enter
 * the room, leave it and pick gear through named objects, NPCs and config entries.
 */
package toa.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Projectile;
import net.runelite.api.TileObject;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Projectiles;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Reachable;
import net.unethicalite.api.widgets.Dialog;

public abstract class ZebakTask extends BaseTask {
	/**
	 * A null phase lets the task run in any phase; otherwise execute runs runPhase only while
	 * getPhase returns this same value.
	 */
	private final AttackStyle phase;

	private static final int[] OBJECT_IDS;
	private static final int[] NPC_IDS;
	protected static final int JUG_ID;
	protected static final int WAVE_ID;
	private static String[] strings;
	private static final int AOE;
	private static final int BEAM;
	private static final int ZEBAK_WALKABLE_ID;
	private static final int ZEBAK_NPC_ID;
	private static final int ENTRANCE_ID;
	private static final int INTERFACING_ID;

	private static final int REGION_ID;

	private static int[] integers;

	static {
		// initIntegers must run first, because initStrings sizes its array from integers[28] and
		// the decoders read integers[1], integers[2] and integers[11].
		initIntegers();
		initStrings();

		// Each constant is copied out of the already filled table once, at class load, so the
		// order of these assignments has no effect.
		ZEBAK_NPC_ID = integers[5];
		BEAM = integers[15];
		ZEBAK_WALKABLE_ID = integers[3];
		INTERFACING_ID = integers[16];
		WAVE_ID = integers[12];
		REGION_ID = integers[0];
		AOE = integers[13];
		ENTRANCE_ID = integers[18];
		JUG_ID = integers[14];
		NPC_IDS = new int[]{
				integers[19],
				integers[20],
		};
		OBJECT_IDS = new int[]{
				integers[21],
				integers[22],
				integers[23],
				integers[24],
				integers[25],
				integers[26],
				integers[21],
				integers[27],
		};
	}

	@Override
	public int getRegionId() {
		return REGION_ID;
	}

	/**
	 * Leaves phase null, so execute never filters this task by phase.
	 */
	protected ZebakTask(Client client, PluginContext pluginContext, TOAConfig config) {
		super(client, pluginContext, config);
		phase = null;
	}

	protected ZebakTask(Client client, PluginContext pluginContext, TOAConfig config, AttackStyle phase) {
		super(client, pluginContext, config);
		this.phase = phase;
	}

	/**
	 * Compares against the table value integers[2] rather than a literal; isZero is its exact
	 * negation, and callers first map booleans to 1 or 0.
	 */
	private static boolean isNonZero(int integer0) {
		if (integer0 != integers[2]) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isGreater(int integer0, int integer1) {
		if (integer0 > integer1) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean refsDiffer(Object object0, Object object1) {
		if (object0 != object1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Ranks candidate tiles by their distance to end, so findReachablePoint picks the qualifying
	 * tile nearest end; end also serves as the fallback.
	 */
	public WorldPoint findClosestReachable(WorldPoint start,
	                                       WorldPoint end,
	                                       Predicate<WorldPoint> filter) {
		Comparator<WorldPoint> comparator =
				Comparator.comparingInt(p -> p.distanceTo(end));
		return findReachablePoint(start, end, filter, comparator);
	}

	private static boolean intsEqual(int integer0, int integer1) {
		if (integer0 == integer1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Base64-decodes the input to UTF-8 text, then XORs each character with the key character at
	 * keyIndex modulo the key length, starting at integers[2]; a key of length 3 is therefore
	 * reused every 3 characters.
	 */
	private static String xorDecode(String input, String key) {
		input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder decrypted = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = integers[2];

		for (char c : input.toCharArray()) {
			decrypted.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
		}

		return String.valueOf(decrypted);
	}

	/**
	 * Does the subclass's per-call work; its result becomes execute's result whenever the phase
	 * check passes.
	 */
	public abstract boolean runPhase();

	@Override
	public boolean isNpcNearby() {
		NPC nearestWorm = NPCs.getNearest(new int[]{
				ZEBAK_WALKABLE_ID,
				ZEBAK_NPC_ID
		});
		if (isNotNull(nearestWorm)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean canRun() {
		if (refsDiffer(getPhase(), AttackStyle.ATTACK)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isBossTargeted() {
		for (int npcId : NPC_IDS) {
			if (intsEqual(getVarpValue(), npcId)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean execute() {
		// A task bound to a phase only runs while that phase is active
		if (refsDiffer(getPhase(), phase) && isNotNull(phase)) {
			return false;
		}

		// Tasks with no bound phase always reach this call.
		return runPhase();
	}

	/**
	 * Checks in a fixed priority: a wave NPC beats a jug NPC, and ATTACK is the default, so when
	 * both are present the result is WAVE.
	 */
	public AttackStyle getPhase() {
		NPC nearestWave = NPCs.getNearest(WAVE_ID);
		if (isNotNull(nearestWave)) {
			return AttackStyle.WAVE;
		}
		NPC nearestJug = NPCs.getNearest(JUG_ID);
		if (isNotNull(nearestJug)) {
			return AttackStyle.JUG;
		}
		return AttackStyle.ATTACK;
	}

	public List<TileObject> getPoisonObjects() {
		return TileObjects.getAll(OBJECT_IDS);
	}

	public List<NPC> getWaveNpcs() {
		return NPCs.getAll(WAVE_ID);
	}

	public List<Projectile> getProjectiles() {
		return Projectiles.getAll(new int[]{
				AOE,
				BEAM
		});
	}

	public NPC getNearestNpc() {
		return NPCs.getNearest(NPC_IDS);
	}

	/**
	 * Matches on exact WorldPoint equality, so a tile on another plane never counts.
	 */
	public boolean containsObjectAt(List<TileObject> objects, WorldPoint p) {
		return objects.stream().anyMatch(obj -> obj.getWorldLocation().equals(p));
	}

	/**
	 * Accepts every tile along the path, so only the safety filters in findReachablePoint limit
	 * the result.
	 */
	public WorldPoint findNearestPoint(WorldPoint playerLoc, WorldPoint npcLoc) {
		Predicate<WorldPoint> anyPoint = p -> true;
		return findClosestReachable(playerLoc, npcLoc, anyPoint);
	}

	public boolean isObjectAt(WorldPoint point) {
		return getPoisonObjects().stream().anyMatch(object -> object.getWorldLocation().equals(point));
	}

	/**
	 * A tile is safe when it has no poison object, is outside the boss's melee reach, and lies
	 * strictly farther than integers[4] from the boss area. A boss NPC must be present, because
	 * getWorldArea is called on the result without a null check.
	 */
	public boolean isSafeTile(WorldPoint target) {
		NPC nearestNpc = getNearestNpc();
		WorldArea npcArea = nearestNpc.getWorldArea();
		if (isZero(isObjectAt(target) ? 1 : 0) &&
		    isZero(npcArea.isInMeleeDistance(target) ? 1 : 0) &&
		    isGreater(npcArea.distanceTo2D(target), integers[4])) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns fallback at once when a poison object sits on it. Otherwise it searches the square
	 * around start, widened by integers[1] tiles on each side, so an offset of n gives a square
	 * 2n+1 tiles wide. Start itself is excluded. The search falls back to fallback when no tile
	 * passes every filter.
	 */
	public WorldPoint findReachablePoint(WorldPoint start,
	                                     WorldPoint fallback,
	                                     Predicate<WorldPoint> filter,
	                                     Comparator<WorldPoint> comparator) {
		List<TileObject> objects = getPoisonObjects();
		WorldArea searchArea = start.toWorldArea().offset(integers[1]);

		if (isNonZero(containsObjectAt(objects, fallback) ? 1 : 0)) {
			return fallback;
		}

		// Needs a boss NPC present; the area is read once and reused by both distance filters.
		NPC nearestNpc = getNearestNpc();
		WorldArea npcArea = nearestNpc.getWorldArea();
		// Free, walkable tiles near the start that are out of melee reach and reachable along the filter
		return searchArea.toWorldPointList().stream()
				.filter(p -> isZero(containsObjectAt(objects, p) ? 1 : 0))
				.filter(p -> isZero(p.equals(start) ? 1 : 0))
				.filter(Reachable::isWalkable)
				.filter(p -> isZero(npcArea.isInMeleeDistance(p) ? 1 : 0))
				.filter(p -> isGreater(npcArea.distanceTo2D(p), integers[4]))
				.filter(p -> start.pathTo(client, p).stream().allMatch(filter))
				.min(comparator)
				.orElse(fallback);
	}

	/**
	 * AOE projectiles mark their whole target square widened by integers[1], beams mark only their
	 * target tile, and projectiles with no target are skipped. Overlapping squares can add the
	 * same tile more than once.
	 */
	public List<WorldPoint> getIncomingProjectileTiles() {
		List<WorldPoint> projectileTiles = new ArrayList<>();
		for (Projectile projectile : getProjectiles()) {
			LocalPoint loc = projectile.getTarget();
			if (isNull(loc)) {
				continue;
			}
			WorldPoint targetLoc = WorldPoint.fromLocal(client, loc);
			if (intsEqual(projectile.getId(), AOE)) {
				projectileTiles.addAll(targetLoc.toWorldArea().offset(integers[1]).toWorldPointList());
			} else {
				projectileTiles.add(targetLoc);
			}
		}

		return projectileTiles;
	}

	private static boolean isZero(int integer0) {
		if (integer0 == integers[2]) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isNull(Object object0) {
		if (object0 == null) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isNotNull(Object object0) {
		if (object0 != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean interactWithObject() {
		TileObject exitPortal =
				TileObjects.getNearest(strings[0]);
		if (isNull(exitPortal)) {
			return integers[2] != 0;
		}
		exitPortal.interact(strings[1]);
		return integers[4] != 0;
	}

	@Override
	public boolean handleNpcOrDialog() {
		if (isNonZero(super.handleNpcOrDialog() ? 1 : 0)) {
			return true;
		}
		if (isNonZero(Dialog.isOpen() ? 1 : 0) && isNonZero(Dialog.canContinue() ? 1 : 0)) {
			Dialog.continueSpace();
			return integers[4] != 0;
		}
		NPC nearestNPC = NPCs.getNearest(strings[2],
				strings[3]);
		if (isNull(nearestNPC)) {
			return integers[2] != 0;
		}
		if (isZero(Reachable.isInteractable(nearestNPC) ? 1 : 0)) {
			TileObject entrance =
					TileObjects.getNearest(strings[4]);
			if (isNull(entrance)) {
				return integers[2] != 0;
			}
			entrance.interact(strings[5]);
			return integers[4] != 0;
		}
		// WorldState is reset only once the NPC can be interacted with, just before acting on it.
		WorldState.reset();
		if (isNonZero(nearestNPC.hasAction(strings[6]) ? 1 : 0)) {
			nearestNPC.interact(strings[7]);
			return integers[4] != 0;
		}
		nearestNPC.interact(strings[8]);
		return integers[4] != 0;
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getSpec() {
		return config.specGearZebak();
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getGearSetup() {
		return config.gearSwapZebak();
	}

	public NPC getNearestTargetNpc() {
		// Matches either the INTERFACING_ID id or the name strings[9], and in both cases skips
		// dead NPCs.
		return NPCs.getNearest(npc ->
				(intsEqual(npc.getId(), INTERFACING_ID)
				 || isNonZero(npc.getName().equals(strings[9]) ? 1 : 0))
				&& isZero(npc.isDead() ? 1 : 0));
	}

	// Constant table for ids, array sizes and indices
	private static void initIntegers() {
		// The 29 slots cover indices 0 to 28, and the value at index 28 in turn sets the size of
		// the strings table.
		integers = new int[29];
		integers[0] = -(~0x24c8 & 0x66ca) & (~0x8a & 0x7fdf);
		integers[1] = ("  ".length());
		integers[2] = (7 ^ 0xe) & ~(0xb2 ^ 0xbb);
		integers[3] = -(~0x184 & 0x11e5) & (~0x4014 & 0x7dff);
		integers[4] = (" ".length());
		integers[5] = ~0x50 & 0x2df9;
		integers[6] = ("   ".length());
		integers[7] = 122 + 1 - 104 + 170 ^ 66 + 81 - -26 + 12;
		integers[8] = 0x4b ^ 0x27 ^ (0xe7 ^ 0x8e);
		integers[9] = 0x85 ^ 0x83;
		integers[10] = 0x71 ^ 0x76;
		integers[11] = 0x42 ^ 0x7b ^ (0x6b ^ 0x5a);
		integers[12] = ~0x4224 & 0x6ffe;
		integers[13] = ~0x2048 & 0x265b;
		integers[14] = ~0x4202 & 0x6fdb;
		integers[15] = ~0x729 & 0xfbb;
		integers[16] = -(~0x228e & 0x62af) & (~0x1200 & 0x7fff);
		integers[17] = 9 + 21 - -32 + 83 ^ 115 + 146 - 230 + 121;
		integers[18] = -(~0x842 & 0x2ec7) & (~0 & 0x27fd);
		integers[19] = ~0x2c & 0x2dfe;
		integers[20] = ~0x1028 & 0x3dfc;
		integers[21] = ~0x97c & 0xbb7e;
		integers[22] = (~17617 & 63189);
		integers[23] = (~19778 & 65351);
		integers[24] = (-(76 - 72) & (~3124 & 48703));
		integers[25] = (-(~9284 & 28013) & (~192 & 64495));
		integers[26] = -(0x55 ^ 0x6c) & (~0x4000 & 0xf23b);
		integers[27] = (-(~8710 & 12087) & (~16457 & 65407));
		integers[28] = 0x65 ^ 0x6f;
	}

	private static void initStrings() {
		// Only slots 0 through 9 are assigned here, and each one is read by index in the
		// interaction methods.
		strings = new String[integers[28]];
		strings[0] = aesDecrypt("", "");
		strings[1] = aesDecrypt("", "");
		strings[2] = xorDecode("", "");
		strings[3] = desDecrypt("", "");
		strings[4] = xorDecode("", "");
		strings[5] = desDecrypt("", "");
		strings[6] = desDecrypt("", "");
		strings[7] = xorDecode("", "");
		strings[8] = xorDecode("", "");
		strings[9] = desDecrypt("", "");
	}

	/**
	 * Hashes the key, trims the digest to integers[11] bytes for the DES key, and initialises the
	 * cipher with the mode integers[1]. It then Base64-decodes the input and decrypts it. Any
	 * exception prints a stack trace and makes the method return null, which is stored in the
	 * strings slot.
	 */
	private static String desDecrypt(String encrypted, String key) {
		try {
			MessageDigest sha = MessageDigest.getInstance("");
			byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
			// Arrays.copyOf truncates a longer digest and pads a shorter one with zero bytes, so
			// the key length is always integers[11].
			keyBytes = Arrays.copyOf(keyBytes, integers[11]);
			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(integers[1], secretKey);
			byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
			byte[] decryptedBytes = cipher.doFinal(decodedBytes);
			String decrypted = new String(decryptedBytes, StandardCharsets.UTF_8);
			return decrypted;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Follows the same steps as desDecrypt, but passes the full digest as the key with no
	 * trimming, and also returns null after printing any exception.
	 */
	private static String aesDecrypt(String encrypted, String key) {
		try {
			MessageDigest sha = MessageDigest.getInstance("");
			byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(integers[1], secretKey);
			byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
			byte[] decryptedBytes = cipher.doFinal(decodedBytes);
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
