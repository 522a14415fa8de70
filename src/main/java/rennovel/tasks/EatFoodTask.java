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
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Eating Food", priority = 250)
public class EatFoodTask extends BaseTOATask {
    private final SquireRennoVel rennoVel;
    private final TaskSettings state;
    private static String[] strings;
    private static int[] constants;
    static {
        constants = new int[3];
        constants[0] = (0xe ^ 0x21) & ~(0x29 ^ 6);
        constants[1] = " ".length();
        constants[2] = "  ".length();

        strings = new String[constants[2]];
        strings[constants[0]] = decrypt("", "");
        strings[constants[1]] = decrypt("", "");
    }

    @Inject
    protected EatFoodTask(Client client, TaskSettings state, SquireRennoVel rennoVel) {
        super(client);

        this.state = state;
        this.rennoVel = rennoVel;
    }

    // Decrypts a Base64 string with a key derived from the digest of the second argument.
    private static String decrypt(String s, String s1) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s1.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        }
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    public boolean run() {
        if (isNonZero(rennoVel.isActive() ? 1 : 0)) {
            return constants[0] != 0;
        }
        if (isZero(client.isInInstancedRegion() ? 1 : 0)) {
            return constants[0] != 0;
        }
        if (!isNonZero(state.isEatCooldownOver() ? 1 : 0) || isZero(state.isHealthLow() ? 1 : 0)) {
            return constants[0] != 0;
        }

        final Item first = Inventory.getFirst(item -> item.hasAction(strings[constants[1]]::equals));
        if (isNotNull(first)) {
            state.recordOpenTick();
            first.interact(strings[constants[0]]);
            return constants[1] != 0;
        }
        return constants[0] != 0;
    }
}
