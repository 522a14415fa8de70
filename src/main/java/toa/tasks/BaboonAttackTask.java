package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.events.ChatMessage;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;

@TaskDesc(name = "Attacking Baboons", priority = 10, blocking = true, register = true)
public class BaboonAttackTask extends BabaTask
{
	private static String[] strings;
	private static int[] numbers;

	static
	{
		initNumbers();
		initStrings();
	}

	private static String xorDecode(String encoded, String key) {
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder result = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = numbers[0];
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = numbers[0];
		while (lessThan(index, length)) {
			char c = chars[index];
			result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			++keyIndex;
			++index;
		}
		return String.valueOf(result);
	}

	private static String desDecrypt(String encoded, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), numbers[1]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(numbers[4], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void initStrings() {
		strings = new String[numbers[6]];
		strings[numbers[0]] = desDecrypt("", "");
		strings[numbers[2]] = xorDecode("", "");
		strings[numbers[4]] = hashedKeyDecrypt("", "");
		strings[numbers[5]] = xorDecode("", "");
	}

	private static void initNumbers() {
		numbers = new int[7];
		numbers[0] = (0x61 ^ 0x39) & ~(0xe3 ^ 0xbb);
		numbers[1] = 0xde ^ 0xad ^ (0x77 ^ 0xc);
		numbers[2] = " ".length();
		numbers[3] = 0x8f ^ 0x8a;
		numbers[4] = "  ".length();
		numbers[5] = "   ".length();
		numbers[6] = 0xa1 ^ 0xa5;
	}

	@Override
	@Subscribe
	public void onChatMessage(ChatMessage event)
	{
		if (isTrue(event.getMessage()
				.contains(strings[numbers[2]]) ? 1 : 0))
		{
			sleep(numbers[3]);
		}
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getAttackStyleBox()
	{
		return ConfigHolder.babaBaboonAttackStyle();
	}

	private static boolean isTrue(int i) {
		return i != 0;
	}

	private static boolean lessThan(int i, int arrayLength) {
		return i < arrayLength;
	}

	private static boolean greaterThan(int first, int second) {
		return first > second;
	}

	private static String hashedKeyDecrypt(String encoded, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(numbers[4], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean isReady()
	{
		if (isTrue(ConfigHolder.redX() ? 1 : 0))
		{
			return numbers[0] != 0;
		}

		final NPC baboon = NPCs.getNearest(e -> {
			int match = 0;
			if (isTrue(e.getName()
					.equals(strings[numbers[5]]) ? 1 : 0)
					&& isZero(e.isDead() ? 1 : 0))
			{
				match = numbers[2];
				"".length();
				if (-"   ".length() >= 0)
				{
					return ((97 + 166 - 96 + 17 ^ 37 + 55 - -44 + 26)
							& (39 + 98 - 33 + 31 ^ 15 + 116 - 93 + 119 ^ -" ".length()) & 1) != 0;
				}
			} else
			{
				match = numbers[0];
			}
			return (match & 1) != 0;
		});

		if (isNull(baboon))
		{
			return numbers[0] != 0;
		}

		final NPC nearbyNpc = NPCs.getNearest((e) -> e.getName()
				.contains(strings[numbers[4]]));

		if (isNotNull(nearbyNpc) && greaterThan(baboon.distanceTo(nearbyNpc), numbers[1]))
		{
			return numbers[0] != 0;
		}
		prepareAttack();
		baboon.interact(strings[numbers[0]]);
		return numbers[2] != 0;
	}

	@Inject
	protected BaboonAttackTask(final Client client, final DeathItemHelper deathItemHelper, final TOAConfig config)
	{
		super(client, deathItemHelper, config);
	}

	private static boolean isNull(Object object) {
		return object == null;
	}

	private static boolean isZero(int i) {
		return i == 0;
	}

	private static boolean isNotNull(Object object) {
		return object != null;
	}
}
