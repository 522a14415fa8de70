/*
 * Drives a phase where the player attacks NPCs whose id equals `intConstants[6]`. `run` picks the
 * nearest living such NPC not yet in `attackedNpcs`, interacts with it using `stringTable[0]`, and
 * remembers it as `target`; while `isAtBoundary` holds it never attacks and instead walks to a
 * retreat tile or drop point. The event handlers share that state: `onStatChanged` marks the
 * current target as attacked, `onNpcDespawned` walks to `despawnPoint` and sets `engaged`, and
 * `run` clears `engaged` once the player stops moving. Grid points become world points through
 * `toWorldPoint`.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Point;
import net.runelite.api.Skill;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.NpcDespawned;
import net.runelite.api.events.NpcSpawned;
import net.runelite.api.events.StatChanged;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Attacking skulls", priority = 100, blocking = true, register = true)
public class SkullAttackTask extends HazardTask2
{
	private static final Point anchorPoint;
	private static final Point retreatPoint;
	private static final Point despawnPoint;

	private static int[] intConstants;
	private static String[] stringTable;

	/**
	 * Excluded from the anchor-point search; emptied by `reset` and when the fallback search in
	 * `run` finds a target, starting a new round.
	 */
	private final Set<NPC> attackedNpcs = new HashSet<>();
	private NPC target;
	/**
	 * While true, `run` returns it without choosing a target; it is cleared when the player stops
	 * moving or leaves the boundary.
	 */
	private boolean engaged;
	private int spawnTick;


	static {
			// Must run first, since `initStrings` and the three points index `intConstants`.
			initIntConstants();
			initStrings();
			anchorPoint = new Point(intConstants[8], intConstants[9]);
			retreatPoint = new Point(intConstants[10], intConstants[11]);
			// Shares y 42 with `retreatPoint` but uses x 34.
			despawnPoint = new Point(intConstants[12], intConstants[11]);

	}

	// Decrypts a Base64 DES payload with a key derived from the hashed key material
	private static String decryptDes(String encryptedPayload, String keyMaterial) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("");
			byte[] hash = messageDigest.digest(keyMaterial.getBytes(StandardCharsets.UTF_8));
			// Only the first 8 digest bytes (`intConstants[14]`) are kept, the key length `DES`
			// takes.
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(hash, intConstants[14]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(intConstants[13], keySpec);
			byte[] encrypted = Base64.getDecoder().decode(encryptedPayload.getBytes(StandardCharsets.UTF_8));
			return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
		} catch (Exception exception) {
			// Any failure leaves a null entry in `stringTable`.
			exception.printStackTrace();
			return null;
		}
	}

	// Decodes a Base64 payload and XORs it with the repeating key
	private static String decodeXor(String payload, String key) {
		payload = new String(Base64.getDecoder().decode(payload.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder output = new StringBuilder();
		char[] keyChars = key.toCharArray();
		// The index wraps with modulo, so with a three-character key the fourth payload character
		// is XORed with `keyChars[0]`.
		int keyIndex = intConstants[2];
		for (char current : payload.toCharArray()) {
			output.append((char) (current ^ keyChars[keyIndex++ % keyChars.length]));
		}
		return String.valueOf(output);
	}
	private static void initStrings() {
		// Two slots: index 0 is the interact action used by `run`, index 1 the message logged on
		// despawn.
		stringTable = new String[intConstants[13]];
		stringTable[intConstants[2]] = decryptDes("", "");
		stringTable[intConstants[5]] = decodeXor("", "");
	}
	
	private static void initIntConstants() {
		intConstants = new int[15];
		intConstants[0] = (0x6ffb & ~0x4208);
		intConstants[1] = (0x2ffd & ~0x209);
		intConstants[2] = 0;
		intConstants[3] = 32;
		intConstants[4] = 37;
		intConstants[5] = 1;
		intConstants[6] = (0x6dff & ~0x4003);
		intConstants[7] = 41;
		intConstants[8] = 23;
		intConstants[9] = 48;
		intConstants[10] = 38;
		intConstants[11] = 42;
		intConstants[12] = 34;
		intConstants[13] = 2;
		intConstants[14] = 8;
	}
	@Inject
	protected SkullAttackTask(
		Client client,
		DeathItemHelper death,
		TOAConfig config
	)
	{
		super(client, death, config);
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getSpecSetup()
	{
		return null;
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getGearSetup()
	{
		return config.skullsGear();
	}

	@Override
	public void reset()
	{
		super.reset();
		this.attackedNpcs.clear();
	}

	@Override
	public boolean run()
	{
		// Resets state when health equals either `intConstants[0]` or `intConstants[1]`.
		if (!notEqualInt(getHealth(), intConstants[0]) || isEqualInt(this.getHealth(), intConstants[1])) this.resetState();
		// Leaving the boundary drops `engaged` at once.
		if (isZero(this.isAtBoundary() ? intConstants[5] : intConstants[2]))
		{
			this.engaged = (intConstants[2] != 0);
		}

		if (isNonZero(this.engaged ? intConstants[5] : intConstants[2]))
		{
			if (isZero(Players.getLocal().isMoving() ? intConstants[5] : intConstants[2])) this.engaged = (intConstants[2] != 0);
			return (this.engaged);
		}

		// Nearest to the anchor (23, 48) among NPCs with the id that are neither dead nor already
		// attacked.
		NPC nextTarget = NPCs.getNearest(toWorldPoint(anchorPoint), npc -> isEqualInt(npc.getId(), intConstants[6]) && isZero(this.attackedNpcs.contains(npc) ? intConstants[5] : intConstants[2]) && isZero(npc.isDead() ? intConstants[5] : intConstants[2]));

		// At the boundary this branch always returns true and never attacks.
		if (isNonZero(this.isAtBoundary() ? intConstants[5] : intConstants[2]))
		{
			if (nextTarget == null)
			{
				if (isZero(this.engaged ? intConstants[5] : intConstants[2]))
				{
					// With no target, the player heads to (32, 37), waiting instead when already
					// there (distance 0) or when that tile is an active hazard.
					WorldPoint dropPoint = toWorldPoint(new Point(intConstants[3], intConstants[4]));

					if (isPositive(dropPoint.distanceTo(Players.getLocal())))
					{
						if (isNonZero(this.getActiveHazardTiles().contains(dropPoint) ? intConstants[5] : intConstants[2]))
						{
							return (intConstants[5] != 0);
						}
						Movement.setDestination(dropPoint);
					}
				}

				return (intConstants[5] != 0);
			}

			WorldPoint retreat = toWorldPoint(retreatPoint);

			// Walks to the retreat tile (38, 42) unless already on it or it is hazardous.
			if (isZero(Players.getLocal().getWorldLocation().equals(retreat) ? intConstants[5] : intConstants[2]))
			{
				if (isNonZero(this.getActiveHazardTiles().contains(retreat) ? intConstants[5] : intConstants[2]))
				{
					return (intConstants[5] != 0);
				}
				Movement.setDestination(retreat);
			}
			
			return (intConstants[5] != 0);

		}
		else if (nextTarget == null)
		{
			// Every nearby living NPC was already attacked, so the search is repeated anywhere,
			// ignoring `attackedNpcs`.
			nextTarget = NPCs.getNearest(npc -> isEqualInt(npc.getId(), intConstants[6]) && isZero(npc.isDead() ? intConstants[5] : intConstants[2]));

			if (nextTarget == null)
			{
				WorldPoint dropPoint;

				// No NPC with the id exists at all, dead or alive; the player moves to (32, 41)
				// only when away from it and at the boundary.
				if (NPCs.getNearest(intConstants[6]) == null)
				{
					dropPoint = toWorldPoint(new Point(intConstants[3], intConstants[7]));

					if (isPositive(dropPoint.distanceTo(Players.getLocal())) && isNonZero(this.isAtBoundary() ? intConstants[5] : intConstants[2]))
					{
						Movement.setDestination(dropPoint);
						return (intConstants[5] != 0);
					}

					// Returns false when no destination is set.
					return (intConstants[2] != 0);
				}

				dropPoint = toWorldPoint(new Point(intConstants[3], intConstants[4]));

				if (isPositive(dropPoint.distanceTo(Players.getLocal())))
				{
					Movement.setDestination(dropPoint);
					return (intConstants[5] != 0);
				}

				return (intConstants[2] != 0);
			}
			else this.attackedNpcs.clear();
		}

		nextTarget.interact(stringTable[intConstants[2]]);
		// Recorded so `onStatChanged` can mark this NPC once a hit lands.
		this.target = nextTarget;
		return (intConstants[5] != 0);
	}

	@Subscribe
	public void onStatChanged(StatChanged event)
	{
		if (isNull(this.target)) return;
		// Hitpoints changes are ignored; any other stat change marks the target as attacked.
		if (isSameRef(event.getSkill(), Skill.HITPOINTS)) return;

		this.attackedNpcs.add(this.target);
	}

	@Subscribe
	public void onNpcSpawned(NpcSpawned event)
	{
		// Records the game tick of each spawn with the watched id.
		if (isEqualInt(event.getNpc().getId(), intConstants[6])) this.spawnTick = client.getTickCount();
	}

	@Subscribe
	public void onNpcDespawned(NpcDespawned event)
	{
		if (isEqualInt(event.getNpc().getId(), intConstants[6]))
		{
			// Logs `stringTable[1]`, then sets `engaged` so `run` waits until the walk to
			// `despawnPoint` stops.
			Log.info(stringTable[intConstants[5]]);
			Movement.setDestination(toWorldPoint(despawnPoint));
			this.engaged = (intConstants[5] != 0);
		}
	}
	private static boolean isZero(int a) {
		return a == 0;
	}

	private static boolean isSameRef(Object a, Object b) {
		return a == b;
	}

	private static boolean isPositive(int a) {
		return a > 0;
	}

	private static boolean isNonZero(int a) {
		return a != 0;
	}

	private static boolean isNull(Object a) {
		return a == null;
	}

	private static boolean notEqualInt(int a, int b) {
		return a != b;
	}

	private static boolean isEqualInt(int a, int b) {
		return a == b;
	}
}
