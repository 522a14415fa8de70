package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;

@TaskDesc(name = "Attacking baba")
public class AttackBabaTask extends AbstractBabaTask {

    private static String[] stringConstants3;
    private static int[] intConstants3;

    @Inject
    protected AttackBabaTask(Client client, PluginContext context, TOAConfig config) {
        super(client, context, config);
    }

    @Override
    public boolean checkComplete() {
        if (isNonZero(config.redX() ? 1 : 0)) {
            return intConstants3[0] != 0;
        }

        var baba = getNearestNpc();
        if (isNull(baba)) {
            return intConstants3[0] != 0;
        }

        if (isEqual(baba.getId(), intConstants3[1])) {
            return intConstants3[0] != 0;
        }

        // Hold off while a matching NPC is close to the player
        var nearbyNpc = NPCs.getNearest(x -> isNonZero(x.getName().equals(stringConstants3[intConstants3[2]]) ? 1 : 0) &&
                isLess(x.distanceTo(Players.getLocal()), intConstants3[3]));
        if (isNotNull(nearbyNpc)) {
            return intConstants3[0] != 0;
        }

        equipGear(baba, intConstants3[2] != 0);

        int i = intConstants3[0];
        baba.interact(stringConstants3[i]);

        return intConstants3[2] != 0;
    }

    static {
        int[] cs = new int[5];
        cs[0] = (0xF9 ^ 0xA5 ^ (0xE5 ^ 0xBD)) & (26 + 38 - -26 + 86 ^ 46 + 143 - 92 + 83 ^ -" ".length());
        cs[1] = ~0x41E8 & 0x6FEC;
        cs[2] = " ".length();
        cs[3] = 97 + 73 - 74 + 51 ^ 93 + 143 - 213 + 128;
        cs[4] = "  ".length();
        intConstants3 = cs;

        String[] array = new String[intConstants3[4]];
        array[intConstants3[0]] = decodeCipher("", "");
        array[intConstants3[2]] = decodeXor("", "");
        stringConstants3 = array;
    }

    private static String decodeCipher(String enc, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("" + "");
            byte[] key2 = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(key2, "" + "");
            Cipher cipher = Cipher.getInstance("" + "");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    private static String decodeXor(String encodedMessage, String key) {
        byte[] decrypted = Base64.getDecoder().decode(encodedMessage.getBytes(StandardCharsets.UTF_8));
        String string = new String(decrypted, StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyCharArray = key.toCharArray();
        int i = "".length();
        char[] charArray = string.toCharArray();
        int length = charArray.length;
        int j = "".length();
        while (isLess(j, length)) {
            char xChar = charArray[j];
            stringBuilder.append((char)(xChar ^ keyCharArray[i % keyCharArray.length]));
            "".length();
            i++;
            j++;
            "".length();
            if ("   ".length() != "   ".length()) return null;
        }
        return String.valueOf(stringBuilder);
    }

    private static boolean isEqual(int n, int n2) {
        return n == n2;
    }

    private static boolean isLess(int n, int n2) {
        return n < n2;
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }
}
