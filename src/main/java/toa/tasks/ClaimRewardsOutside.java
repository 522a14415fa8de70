package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.TileObject;
import net.runelite.api.widgets.Widget;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.widgets.Widgets;

@TaskDesc(name = "Claiming Rewards (Outside)", priority = 2147483647, blocking = true)
public class ClaimRewardsOutside extends TaskBase {

    private static final int claimWidgetGroup, claimWidgetChild;

    private static int[] constants;

    static {
        initConstants();
        initStrings();
        claimWidgetGroup = constants[2];
        claimWidgetChild = constants[3];
    }
    @Inject
    protected ClaimRewardsOutside(Client client, TOAConfig config) {
        super(client, config);
    }

    private static String[] decodedStrings;

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    @Override
    public boolean isComplete()
    {
        TileObject object = TileObjects.getNearest(decodedStrings[constants[1]]);
        if (isNotNull(object) && !isZero(object.hasAction(decodedStrings[constants[0]]) ? 1 : 0)) {
            Widget w = Widgets.get(claimWidgetGroup, claimWidgetChild);
            if (isNonZero(Widgets.isVisible(w) ? 1 : 0))
            {
                Log.info(decodedStrings[constants[4]]);
                w.interact(decodedStrings[constants[5]]);
                return constants[0] != 0;
            }

            Log.info(decodedStrings[constants[3]]);
            object.interact(decodedStrings[constants[6]]);
            return constants[0] != 0;
        }

        return constants[1] != 0;
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    private static void initConstants() {
        constants = new int[9];
        constants[0] = " ".length();
        constants[1] = (22 + 89 - -35 + 41 ^ 60 + 63 - -16 + 13)
                & (105 + 137 - 109 + 32 ^ 89 + 95 - 157 + 107 ^ -" ".length());
        constants[2] = -(~0x4b02 & 0x6baf) & (~0x5810 & 0x7bbf);
        constants[3] = 0x4f ^ 0x4b;
        constants[4] = "  ".length();
        constants[5] = "   ".length();
        constants[6] = 88 + 123 - 145 + 68 ^ 42 + 128 - 90 + 51;
        constants[7] = 0x65 ^ 0x63;
        constants[8] = 127 ^ 119;
    }

    private static void initStrings() {
        decodedStrings = new String[constants[7]];
        decodedStrings[constants[1]] = decodeWithDigestKey("", "");
        decodedStrings[constants[0]] = decodeDES("", "");
        decodedStrings[constants[4]] = decodeXOR("", "");
        decodedStrings[constants[5]] = decodeXOR("", "");
        decodedStrings[constants[3]] = decodeXOR("", "");
        decodedStrings[constants[6]] = decodeXOR("", "");
    }
    // DES key is the first bytes of the digest of the key string
    private static String decodeDES(String enc, String key) {
        try {
            SecretKeySpec desKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, desKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    // Key is the full digest of the key string
    private static String decodeWithDigestKey(String enc, String key) {
        try {
            SecretKeySpec digestKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, digestKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    // Base64-decodes, then XORs with the repeating key
    private static String decodeXOR(String enc, String key) {
        enc = new String(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder plain = new StringBuilder();
        char[] keychars = key.toCharArray();
        int keycount = constants[1], keylen = keychars.length;
        char[] arrc = enc.toCharArray();
        int n = arrc.length;
        int n2 = constants[1];
        while (isLessThan(n2, n)) {
            char encchar = arrc[n2];
            plain.append((char) (encchar ^ keychars[keycount % keylen]));
            ++keycount;
            ++n2;
        }
        return String.valueOf(plain);
    }
    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }
}
