/*
 * Drives one stage of a task-based automation loop around a nearby NPC and tile object, reporting
 * a fixed priority and an equipment setup taken from config. Presence is judged by a region check
 * or a nearby tile object; readiness and NPC absence come from nearby NPC lookups keyed by entries
 * in stringTable. Each performAction call does at most one thing: approach via the object,
 * continue a dialog, or interact with the NPC. The static block must fill intTable before
 * stringTable, since initStringTable sizes and indexes its array from intTable.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.TileObject;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Reachable;
import net.unethicalite.api.widgets.Dialog;

public abstract class ObeliskTask extends AbstractTask {
	private static final int priority;
	private static final int rangeLimit;
	private static String[] stringTable;
	protected static final List<Integer> idList;
	private static final int extraId;
	private static int[] intTable;
	private static final int tileObjectId;

	@Inject
	protected ObeliskTask(Client client, TaskContext taskContext, TOAConfig config) {
		super(client, taskContext, config);
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getGearStorage() {
		return config.obeliskGear();
	}

	@Override
	public boolean isObjectPresent() {
		// The || short-circuits, so the tile object search only runs when the region check fails.
		return Locations.isInRegion(rangeLimit) || isNotNull(TileObjects.getNearest(new int[]{tileObjectId}));
	}

	@Override
	protected boolean isTargetReady() {
		// Ready only when neither NPC is found nearby; the second lookup matches on a name
		// substring plus either an action or the animation id in intTable[13].
		return isNull(NPCs.getNearest(stringTable[0])) && isNull(NPCs.getNearest(npc ->
				npc.getName().contains(stringTable[8])
						&& (npc.hasAction(stringTable[9]) || npc.getAnimation() == intTable[13])));
	}

	@Override
	public boolean isNpcAbsent() {
		return isNull(NPCs.getNearest(stringTable[1]));
	}

	@Override
	public boolean performAction() {
		NPC obelisk = NPCs.getNearest(stringTable[2]);
		// When the NPC cannot be interacted with, the tile object is used to get closer; false is
		// returned only when that object is also absent.
		if (!Reachable.isInteractable(obelisk)) {
			TileObject nearestObj = TileObjects.getNearest(stringTable[3]);
			if (isNull(nearestObj)) {
				return false;
			}
			nearestObj.interact(stringTable[4]);
			return true;
		}

		// An open dialog is advanced before any NPC interaction, so a call that continues a dialog
		// makes no other move.
		if (Dialog.canContinue()) {
			Dialog.continueSpace();
			return true;
		}

		// The action chosen depends on whether the NPC currently offers the action in slot 5.
		if (obelisk.hasAction(stringTable[5])) {
			obelisk.interact(stringTable[6]);
		} else {
			obelisk.interact(stringTable[7]);
		}
		return true;
	}
	static {
		// Order matters: every constant below and every stringTable index is read from intTable.
		initIntTable();
		initStringTable();
		priority = intTable[0];
		extraId = intTable[14];
		tileObjectId = intTable[4];
		rangeLimit = intTable[1];
		idList = List.of(intTable[15], intTable[16]);
	}
	private static void initStringTable() {
		// intTable[17] is 10, and the indices used below resolve to 0 through 9, so each slot is
		// assigned once.
		stringTable = new String[intTable[17]];
		stringTable[intTable[3]] = decryptDes("", "");
		stringTable[intTable[2]] = decryptDes("", "");
		stringTable[intTable[5]] = decodeXor("", "");
		stringTable[intTable[6]] = decryptDes("", "");
		stringTable[intTable[7]] = decryptAes("", "");
		stringTable[intTable[8]] = decryptAes("", "");
		stringTable[intTable[9]] = decryptAes("", "");
		stringTable[intTable[10]] = decryptDes("", "");
		stringTable[intTable[11]] = decryptAes("", "");
		stringTable[intTable[12]] = decryptDes("", "");
	}
	private static void initIntTable() {
		intTable = new int[18];
		intTable[0] = 15184;
		intTable[1] = 14672;
		intTable[2] = 1;
		intTable[3] = 0;
		intTable[4] = 44942;
		intTable[5] = 2;
		intTable[6] = 3;
		intTable[7] = 4;
		intTable[8] = 5;
		intTable[9] = 6;
		intTable[10] = 7;
		intTable[11] = 8;
		intTable[12] = 9;
		intTable[13] = 9670;
		intTable[14] = 11690;
		intTable[15] = 45750;
		intTable[16] = 45751;
		intTable[17] = 10;
	}

	private static boolean isNull(Object obj) { return obj == null; }
	private static boolean isNotNull(Object obj) { return obj != null; }

	// XOR and Base64Decode
	private static String decodeXor(String encoded, String key) {
		encoded = new String(b64Decode(encoded), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] keyChars = key.toCharArray();
		// j starts at 0 and wraps through the key by modulo; with a 3-character key, the fourth
		// character is XORed with key[0].
		int j = intTable[3];
		for (char c : encoded.toCharArray()) {
			sb.append((char) (c ^ keyChars[j % keyChars.length]));
			j++;
		}
		return String.valueOf(sb);
	}

	// Base64 Decode
	private static byte[] b64Decode(String encoded) {
		return Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
	}

	private static String decryptAes(String encryptedString, String secretKey) {
		try {
			MessageDigest md = MessageDigest.getInstance("");
			// The whole digest becomes the key, so its length depends on the digest algorithm.
			byte[] key = md.digest(secretKey.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKeySpec = new SecretKeySpec(key, "");
			Cipher cipher = Cipher.getInstance("");
			// intTable[5] is 2, the value of Cipher.DECRYPT_MODE.
			cipher.init(intTable[5], secretKeySpec);
			return new String(cipher.doFinal(b64Decode(encryptedString)), StandardCharsets.UTF_8);
		}
		catch (Exception e) {
			// Failures are swallowed, so the caller stores null in that table slot.
			e.printStackTrace();
		}
		return null;
	}

	// DES Decrypt
	private static String decryptDes(String encryptedString, String secretKey) {
		try {
			MessageDigest md = MessageDigest.getInstance("");
			// The digest is cut or zero-padded to intTable[11], which is 8 bytes, the key length
			// DES expects.
			byte[] key = Arrays.copyOf(md.digest(secretKey.getBytes(StandardCharsets.UTF_8)), intTable[11]);
			SecretKeySpec secretKeySpec = new SecretKeySpec(key, "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(intTable[5], secretKeySpec);
			return new String(cipher.doFinal(b64Decode(encryptedString)), StandardCharsets.UTF_8);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
