package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Eating Food", priority = 250)
public class EatFoodTask extends ToaBaseTask {
    private final SquireRennoVel rennoVel;

    @Inject
    protected EatFoodTask(Client client, SquireRennoVel squireRennoVel) {
        super(client);
        this.rennoVel = squireRennoVel;
    }

    public boolean run() {
        if (rennoVel.isFlagged()) return false;

        // Only runs inside an instanced region.
        if (!client.isInInstancedRegion()) return false;
        if (!(lootTracker.isActionCooldownElapsed() && lootTracker.isHealthLow())) return false;

        // Interact with the first item that offers the matching action.
        Item food = Inventory.getFirst(item -> item.hasAction(strings[constants[1]]::equals));
        if (nonNull(food)) {
            lootTracker.recordActionTick();
            food.interact(strings[constants[0]]);
            return true;
        }

        return false;
    }

    private static int[] constants;
    private static String[] strings;

    static {
        initIntConstants();
        initStrings();
    }

    private static void initIntConstants() {
        constants = new int[4];
        constants[0] = (0xFF ^ 0xBA) & ~(0x58 ^ 0x1D);
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = 0x1B ^ 0x13;
    }

    private static void initStrings() {
        (strings = new String[constants[2]])[constants[0]] = xorDecode("", "");
        strings[constants[1]] = desDecrypt("", "");
    }

    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyPos = constants[0];
        final char[] chars;
        int length = (chars = encoded.toCharArray()).length, j = constants[0];
        while (j < length) {
            final char c = chars[j];
            sb.append((char)(c ^ keyChars[keyPos % keyChars.length]));
            "".length();
            ++keyPos;
            ++j;
            "".length();
            if ("  ".length() < -" ".length()) return null;
        }
        return String.valueOf(sb);
    }

    private static String desDecrypt(String encrypted, String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[3]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean nonNull(final Object o) {
        return o != null;
    }
}
