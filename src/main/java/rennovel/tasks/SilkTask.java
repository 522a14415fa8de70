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
import net.runelite.api.Item;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Applying Silk", priority = 100)
public class SilkTask extends BaseTOATask {
    private static String[] strings;
    private final ItemCountTracker itemHelper;
    private final SquireRennoVel rennoVel;
    private int lastSilkTick;

    static {
        strings = new String[2];
        strings[0] = decryptXor("", "");
        strings[1] = decryptCipher("", "");
    }

    @Inject
    protected SilkTask(Client client, ItemCountTracker itemHelper, SquireRennoVel rennoVel) {
        super(client);
        this.itemHelper = itemHelper;
        this.rennoVel = rennoVel;
    }

    public boolean run() {
        if (rennoVel.isActive())
            return false;
        if (!isOutsideRegions()) {
            return false;
        }
        if (Combat.getMissingHealth() >= 30 && itemHelper.isEatCooldownOver()) {
            if (client.getTickCount() - lastSilkTick < 100) {
                return false;
            }
            Item silk = Inventory.getFirst(i -> i.getName().startsWith(strings[1]));
            if (silk != null) {
                silk.interact(strings[0]);
                lastSilkTick = client.getTickCount();
                itemHelper.recordOpenTick();
                return true;
            }
            return false;
        }
        return false;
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

    // Decodes a Base64 encrypted string, keyed by the digest of the key
    private static String decryptCipher(String encoded, String key) {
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
