/*
 * Chooses equipment for a boss phase and attacks the nearest warden, as a task in a
 * priority-ordered framework. getEquipmentSetup picks ranged gear only when the nearest NPC with a
 * given name has one of two ids, and mage gear otherwise. attackWarden checks the target and its
 * action before preparing, pausing and interacting. Names, action strings and ids come from two
 * static tables that the static block fills, integers first, because the string table is sized and
 * indexed from the integer table.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;

@TaskDesc(
		name = "Attacking p1 warden",
		priority = 10
)
public class P1WardenAttackTask extends WardenTaskBase
{
	@Override
	public ConfigStorageBox<EquipmentSetup> getEquipmentSetup()
	{
		// A missing NPC falls back to mage gear, so this method never returns without a setup.
		NPC npc = NPCs.getNearest(new String[] { stringConstants2[intConstants5[3]] });
		if (isNull27(npc))
		{
			return EquipmentConfigs.mageP2Warden();
		}
		final int npcId = npc.getId();
		// Only ids matching integer entries 4 or 5 reach the ranged setup; every other id ends in
		// the mage setup through either inner branch.
		if (intNotEquals2(npcId, intConstants5[4]) && !intEquals2(npcId, intConstants5[5]))
		{
			if (intNotEquals2(npcId, intConstants5[6]) && !intEquals2(npcId, intConstants5[7]))
			{
				return EquipmentConfigs.mageP2Warden();
			}
			return EquipmentConfigs.mageP2Warden();
		}
		return EquipmentConfigs.rangedP2Warden();
	}

	@Override
	public boolean attackWarden()
	{
		NPC npc = getNearestWarden();
		if (isNull27(npc))
		{
			return false;
		}
		// hasAction is turned into 1 or 0, so the zero test means the warden lacks the action at
		// string index 0, and such a warden is not attacked.
		if (isZero(npc.hasAction(new String[] { stringConstants2[intConstants5[0]] }) ? 1 : 0))
		{
			return false;
		}
		// Preparation and the pause run before the interaction, and true reports that an
		// interaction was sent.
		prepareAttack();
		Delays.sleep(intConstants5[2]);
		npc.interact(stringConstants2[intConstants5[1]]);
		return true;
	}

	@Inject
	protected P1WardenAttackTask(Client client, DeathItemHelper deathItemHelper, TOAConfig config)
	{
		super(client, deathItemHelper, config);
	}

	private static boolean intNotEquals2(int a, int b) {
		return a != b;
	}

	private static boolean isNull27(Object o) {
		return o == null;
	}

	private static boolean isZero(int v) {
		return v == 0;
	}

	private static boolean intEquals2(int a, int b) {
		return a == b;
	}

	private static boolean intLessThan2(int a, int b) {
		return a < b;
	}

	private static String decodeXorString2(String data, String key) {
		// The Base64 layer is removed first, and the XOR then runs on the decoded characters.
		data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder decoded = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = intConstants5[0];
		char[] dataChars = data.toCharArray();
		int length = dataChars.length;
		int i = intConstants5[0];
		while (intLessThan2(i, length)) {
			char c = dataChars[i];
			// The key repeats: with a three-character key, data character 4 uses key character 1.
			decoded.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
			i++;
		}
		return String.valueOf(decoded);
	}

	private static String decryptAesString2(String encrypted, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			// Mode 2 is Cipher.DECRYPT_MODE, and the key bytes are the digest of the key text.
			cipher.init(intConstants5[3], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private static int[] intConstants5;
	private static String[] stringConstants2;

	private static void initIntConstants4(){
		intConstants5 = new int[9];
		// This expression evaluates to 0. Entries 1, 3 and 8 evaluate to 1, 2 and 3, the indices
		// and size used for the string table.
		intConstants5[0] = (136 + 14 - 9 + 24 ^ 70 + 79 - 30 + 30) & (0x18 ^ 0x32 ^ ( 0x61 ^ 0x7b) ^ -" ".length());
		intConstants5[1] = " ".length();
		intConstants5[2] = 0xa1 ^ 0xbd;
		intConstants5[3] = "  ".length();
		intConstants5[4] = ~0x200 & 0x2fed;
		intConstants5[5] = ~0 & 0x2dea;
		intConstants5[6] = ~0x1011 & 0x3dfd;
		intConstants5[7] = ~0x14 & 0x2dfd;
		intConstants5[8] = "   ".length();
	}

	private static void initStringConstants2(){
		stringConstants2 = new String[intConstants5[8]];
		stringConstants2[intConstants5[0]] = decryptAesString2("", "");
		stringConstants2[intConstants5[1]] = decodeXorString2("", "");
		stringConstants2[intConstants5[3]] = decryptAesString2("", "");
	}

	static {initIntConstants4();
		initStringConstants2();}
}
