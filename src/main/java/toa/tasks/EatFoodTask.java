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
    private final LootTracker taskContext;
    private final SquireRennoVel rennoVel;

    @Inject
    protected EatFoodTask(Client client, LootTracker taskContext, SquireRennoVel squireRennoVel) {
        super(client);
        this.taskContext = taskContext;
        this.rennoVel = squireRennoVel;
    }

    public boolean run() {
        if (rennoVel.isFlagged()) return false;

        // Only runs inside an instanced region.
        if (!client.isInInstancedRegion()) return false;
        if (!(taskContext.isActionCooldownElapsed() && taskContext.isHealthLow())) return false;

        // Interact with the first item that offers the matching action.
        Item food = Inventory.getFirst(item -> item.hasAction(_S[_I[1]]::equals));
        if (nonNull(food)) {
            taskContext.recordActionTick();
            food.interact(_S[_I[0]]);
            return true;
        }

        return false;
    }

    private static int[] _I;
    private static String[] _S;

    static {
        initIntConstants();
        initStrings();
    }

    private static void initIntConstants() {
        _I = new int[4];
        _I[0] = (0xFF ^ 0xBA) & ~(0x58 ^ 0x1D);
        _I[1] = " ".length();
        _I[2] = "  ".length();
        _I[3] = 0x1B ^ 0x13;
    }

    private static void initStrings() {
        (_S = new String[_I[2]])[_I[0]] = xorDecode("", "");
        _S[_I[1]] = desDecrypt("", "");
    }

    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyPos = _I[0];
        final char[] chars;
        int length = (chars = encoded.toCharArray()).length, j = _I[0];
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
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), _I[3]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(_I[2], keySpec);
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
