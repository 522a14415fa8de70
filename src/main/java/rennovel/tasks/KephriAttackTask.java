package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;
import javax.inject.Singleton;

import net.runelite.api.Actor;
import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.events.ChatMessage;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.Players;

@TaskDesc(name = "Attacking kephri", priority = 10, register = true)
@Singleton
public class KephriAttackTask extends KephriSwarmTask {
	private static String[] strings;
	private int lastAttackTick;
	private boolean kephriActive;

	static {
		strings = new String[4];
		strings[0] = decryptDes("", "");
		strings[1] = decryptXor("", "");
		strings[2] = decryptXor("", "");
		strings[3] = decryptDes("", "");
	}

	@Override
	public void reset() {
		lastAttackTick = 0;
		kephriActive = false;
		setActive(false);
	}

	@Override
	@Subscribe
	public void onChatMessage(ChatMessage chatMessage) {
		if (chatMessage.getMessage().contains(strings[0])
				&& (client.getTickCount() - lastAttackTick) < 5) {
			kephriActive = true;
		}
		if (chatMessage.getMessage().contains(strings[1])) {
			kephriActive = false;
		}
	}

	@Override
	protected boolean isReady() {
		Player me = Players.getLocal();
		Actor target = me.getInteracting();
		if (target != null && !target.getName().contains(strings[2])) {
			return false;
		}
		NPC kephriNPC = findSwarmNpc();
		if (kephriNPC == null) {
			kephriActive = false;
			return false;
		}
		if (!isBusy() && !isSwarming()) {
			if (kephriNPC.getWorldArea().isInMeleeDistance(me.getWorldLocation())) {
				kephriActive = false;
			}
			attack(kephriNPC, true);
			kephriNPC.interact(strings[3]);
			LootingChestRoomTask.onAttack();
			lastAttackTick = client.getTickCount();
			return true;
		}
		return false;
	}

	// Decodes a Base64 DES-encrypted string, keyed by the first 8 bytes of the key's digest
	private static String decryptDes(String encoded, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// Decodes a Base64 string and XORs it with the key characters in turn
	private static String decryptXor(String encoded, String key) {
		encoded = new String(Base64.getDecoder()
				.decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder result = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = 0;
		for (char c : encoded.toCharArray()) {
			result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
		}
		return String.valueOf(result);
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getGearSwapConfig() {
		if (kephriActive) {
			return config.butterfly() ? config.mageGearAkkha() : config.rangeGearAkkha();
		}
		return super.getGearSwapConfig();
	}

	@Inject
	protected KephriAttackTask(Client client, TaskContext ctx, TOAConfig config) {
		super(client, ctx, config, AttackStyle.ATTACK);
	}

	@Override
	public boolean isSpecialActive() {
		return kephriActive;
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getSpecialGear() {
		return config.kephriSpecialGear();
	}
}
