package rennovel.tasks;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Drinking brew", priority = 100)
public class DrinkBrewTask extends BaseTOATask {
    private static final String INTERACT_ACTION = decrypt("", "");
    private static final String NAME_FILTER = decryptDes("", "");

    private final SquireRennoVel rennoVel;
    private final ItemCountTracker botState;

	@Inject
    protected DrinkBrewTask(Client client, ItemCountTracker botState,
                            SquireRennoVel rennoVel) {
        super(client);
        this.botState = botState;
        this.rennoVel = rennoVel;
    }

    @Override
    public boolean run() {
        if (rennoVel.isActive()) return false;
        Item hasBrew = Inventory.getFirst(item -> ToaItem.NECTAR.matches(item.getId())
                || item.getName().contains(NAME_FILTER)
        );

        if (hasBrew == null) return false;
        if (!isOutsideRegions()) {
            int[] ms = new int[1];
            ms[0] = 27291;
            Item runes = Inventory.getFirst(ms);
            if (runes != null) {
                if (Combat.getSpecEnergy() > 70 &&
                        Combat.getCurrentHealth() > 40
                ) return false;
            }
        }

        boolean shouldDrink = hasNearbyNpc() && !(Combat.getCurrentHealth() >= 80) || botState.shouldFight();
        if (botState.isIdle()) {
            if (shouldDrink) {
                hasBrew.interact(INTERACT_ACTION);
                botState.recordHitTick();
                return true;
            }
        }
        return false;
    }

    // Decrypts a Base64 string with DES, keyed by the first 8 bytes of the key's digest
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

    // Decrypts a Base64 string, keyed by the key's digest
    private static String decrypt(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
