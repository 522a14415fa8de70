package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.EquipmentInventorySlot;
import net.runelite.api.Item;
import net.runelite.api.Skill;
import net.unethicalite.api.game.Skills;
import net.unethicalite.api.game.Vars;
import net.unethicalite.api.items.Equipment;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Drinking potion", priority = 200)
public class DrinkPotionTask extends BaseTOATask {
    private static final String INTERACT_ACTION = decryptBlowfish("", "");

    private final SquireRennoVel rennoVel;
    private final ItemCountTracker botState;


	@Inject
	protected DrinkPotionTask(Client client,
	ItemCountTracker botState,
	SquireRennoVel rennoVel) {
		super(client);
		this.botState = botState;
		this.rennoVel = rennoVel;
	}

	@Override
	public boolean run() {
		if (rennoVel.isActive()) return false;
		if (!isInsideRaid()) return false;
		if (Vars.getBit(14344) > 0) return false;
		if (!botState.isIdle()) return false;

		for (PotionBoost boost : PotionBoost.forItem(Equipment.fromSlot(EquipmentInventorySlot.WEAPON))) {
			for (Skill skill : boost.skills()) {
				if (Skills.getLevel(skill) + (int) (boost.boostFor(skill) * 0.5)
						>= Skills.getBoostedLevel(skill)) {
					Item potion = Inventory.getFirst(item -> item.getName().startsWith(boost.itemName()));
					if (potion != null) {
						potion.interact(INTERACT_ACTION);
						botState.recordHitTick();
						return true;
					}
				}
			}
		}
		return false;
	}

	// Decrypts a Base64 string with Blowfish, keyed by the key's digest
	private static String decryptBlowfish(String encoded, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
