package toa.tasks;

import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.unethicalite.api.game.Vars;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Drinking stamina", priority = 100)
public class DrinkStaminaTask extends ToaBaseTask {

    private static final int POTION_FREEZE_VARBIT = 14344;
    private static final int STAMINA_THRESHOLD = 10;

    @Inject
    protected DrinkStaminaTask(Client client) {
        super(client);
    }

    @Override
    public boolean run() {
        if (Movement.isStaminaBoosted()) return false;
        if (Vars.getBit(POTION_FREEZE_VARBIT) > 0) return false;

        var staminaItem = Inventory.getFirst(item -> item.getName().startsWith(Strings.get(1)));
        if (staminaItem == null) return false;

        if (Movement.getRunEnergy() > STAMINA_THRESHOLD) return false;

        staminaItem.interact(Strings.get(0));
        return true;
    }

    private static class Strings {

        private static final String[] strs = new String[2];

        static {
            strs[0] = decodeCipher("", "");
            strs[1] = decodeCipher("", "");
        }

        static String get(int index) {
            return strs[index];
        }
    }

    /** Decrypts Base64 text with a cipher keyed by the hashed key. */
    private static String decodeCipher(String encoded, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec k = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, k);
            return new String(cipher.doFinal(Base64.getDecoder().
                    decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
