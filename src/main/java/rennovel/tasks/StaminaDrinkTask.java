package rennovel.tasks;

import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.unethicalite.api.game.Vars;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Drinking stamina", priority = 100)
public class StaminaDrinkTask extends BaseTOATask {
    private static int[] constants;
    private static String[] strings;

    static {
        constants = new int[5];
        constants[0] = (102 + 46 - 122 + 228 ^ 75 + 138 - 54 + 6) & (0x1c ^ 0x56 ^ (0x99 ^ 0x88) ^ -" ".length());
        constants[1] = ~0x44c2 & 0x7cca;
        constants[2] = 0xb1 ^ 0x91 ^ (0x1c ^ 0x36);
        constants[3] = " ".length();
        constants[4] = "  ".length();

        strings = new String[constants[4]];
        strings[constants[0]] = decrypt("", "");
        strings[constants[3]] = decodeXor("", "");
    }

    @Inject
    protected StaminaDrinkTask(Client client) {
        super(client);
    }

    private static boolean isGreater(int i, int i1) {
        return (i > i1);
    }

    // Decrypts a Base64 string with a key derived from the digest of the second argument.
    private static String decrypt(String s, String s1) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s1.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        }
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    // Decodes a Base64 string and XORs it with the characters of the key.
    private static String decodeXor(String s, String s1) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s1.toCharArray();
        int n = " ".length() & (" ".length() ^ -1);
        final char[] charArray2 = s.toCharArray();
        final int length = charArray2.length;
        int i = constants[0];
        while (isLess(i, length)) {
            final char c = charArray2[i];
            sb.append((char) (c ^ charArray[n % charArray.length]));
            "".length();
            ++n;
            ++i;
            "".length();
            if ("  ".length() < "  ".length()) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    private static boolean isLess(int n, int n2) {
        return n < n2;
    }

    public boolean run() {
        if (isNonZero(Movement.isStaminaBoosted() ? 1 : 0) || isPositive(Vars.getBit(constants[1]))) {
            return constants[0] != 0;
        }
        final Item first = Inventory.getFirst(item -> item.getName().startsWith(strings[constants[3]]));
        if (isNull(first)) {
            return constants[0] != 0;
        }
        if (isGreater(Movement.getRunEnergy(), constants[2])) {
            return constants[0] != 0;
        }
        first.interact(strings[constants[0]]);
        return constants[3] != 0;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    private static boolean isPositive(int n) {
        return (n > 0);
    }
}
