package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.widgets.Prayers;

@TaskDesc(name = "Drinking prayer", priority = 85)
public class DrinkPrayerTask extends ToaBaseTask {

    private static final int RESOURCE_THRESHOLD = 51;
    private static final int RESOURCE_THRESHOLD_INIT = 0;


    @Inject
    protected DrinkPrayerTask(Client client) {
        super(client);
    }

    @Override
    public boolean run() {
        int threshold = hasNearestNpc() ? RESOURCE_THRESHOLD : RESOURCE_THRESHOLD_INIT;
        if (Prayers.getPoints() > threshold) return false;

        var teaItem = Inventory.getFirst(item -> ItemId.TEARS_OF_ELIDINIS.matches(item.getId())
                || item.getName().contains(Strings.get(1))
                || item.getName().contains(Strings.get(2))
                || item.getName().contains(Strings.get(3)));
        if (teaItem != null && lootTracker.isBothCooldownsElapsed()) {
            teaItem.interact(Strings.get(0));
            lootTracker.recordLootTick();
            return true;
        }

        return false;
    }

    private static class Strings {

        private static final String[] strs = new String[4];

        static {
            strs[0] = decodeDes("", "");
            strs[1] = decodeXor("", "");
            strs[2] = decodeCipher("", "");
            strs[3] = decodeCipher("", "");
        }

        static String get(int index) {
            return strs[index];
        }
    }

    /** Base64-decodes the text and XORs it with the key characters. */
    private static String decodeXor(String encoded, String key) {
        byte[] raw = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
        String base64 = new String(raw, StandardCharsets.UTF_8);
        char[] tk = key.toCharArray();
        int keyIdx = 0;
        StringBuilder sb = new StringBuilder();
        for (char c : base64.toCharArray()) {
            sb.append((char) (c ^ tk[keyIdx % tk.length]));
            keyIdx++;
        }
        return String.valueOf(sb);
    }

    /** DES-decrypts Base64 text with the first 8 bytes of the hashed key. */
    private static String decodeDes(String encoded, String key) {
        try {
            byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("").
                    digest(key.getBytes(StandardCharsets.UTF_8)), 0x8);
            SecretKeySpec k = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, k);
            return new String(cipher.doFinal(Base64.getDecoder().
                    decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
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
