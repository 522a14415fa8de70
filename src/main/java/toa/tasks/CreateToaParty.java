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
import net.runelite.client.plugins.squire.bankloadouts.BankLoadout;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.game.Vars;
import net.unethicalite.api.widgets.Widgets;

@TaskDesc(name = "Creating TOA Party", priority = 5, blocking = true)
public class CreateToaParty extends TaskBase {

    private static final int creatingPartyId;

    private static int[] constants;

    static {
        initConstants();
        initStrings();
        creatingPartyId = constants[0];
    }

    @Inject
    protected CreateToaParty(Client client, TOAConfig config) {
        super(client, config);
    }

    // DES key is the first bytes of the digest of the key string
    private static String decodeDES(String enc, String key) {
        try {
            SecretKeySpec desKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, desKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    @Override
    public boolean isComplete()
    {
        if (isEqual(Vars.getBit(creatingPartyId), constants[1])) {
            return constants[2] != 0;
        }

        if (isNonZero(((BankLoadout)config8.loadout().selected(BankLoadout.class)).needsToBank() ? 1 : 0)) {
            return constants[2] != 0;
        }

        Widget w = client.getWidget(constants[3]);
        if (isNonZero(Widgets.isVisible(w) ? 1 : 0)) {
            Log.info(decodedStrings[constants[2]]);
            w.interact(decodedStrings[constants[1]]);
            return constants[1] != 0;
        }

        TileObject startPoint = TileObjects.getNearest(constants[5], constants[6]);

        if (isNotNull(startPoint))
        {
            Log.info(decodedStrings[constants[4]]);
            startPoint.interact(decodedStrings[constants[7]]);
            return constants[1] != 0;
        }

        return constants[2] != 0;
    }

    private static String decodedStrings[];

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    // Base64-decodes, then XORs with the repeating key
    private static String decodeXOR(String enc, String key) {
        enc = new String(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder plain = new StringBuilder();
        char[] keychars = key.toCharArray();
        int keycount = constants[2], keylen = keychars.length;
        char[] arrc = enc.toCharArray();
        int n = arrc.length;
        int n2 = constants[2];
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

    private static boolean isEqual(int n, int n2) {
        return n == n2;
    }

    private static void initStrings() {
        decodedStrings = new String[constants[8]];
        decodedStrings[constants[2]] = decodeXOR("", "");
        decodedStrings[constants[1]] = decodeXOR("", "");
        decodedStrings[constants[4]] = decodeDES("", "");
        decodedStrings[constants[7]] = decodeWithDigestKey("", "");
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

    private static void initConstants() {
        constants = new int[10];
        constants[0] = -(~0x5b4a & 0x5f6f) & (~0x152 & 0x3d7f);
        constants[1] = " ".length();
        constants[2] = (0x2b ^ 0x14 ^ (0x83 ^ 0xac)) & (7 + 31 - -35 + 90 ^ 46 + 35 - -75 + 23 ^ -" ".length());
        constants[3] = -(~0x544 & 0x2545) & (~0x1821 & 0x3043861);
        constants[4] = "  ".length();
        constants[5] = ~0x4409 & 0xf7fd;
        constants[6] = -(~0x5384 & 0x5f8d) & (~0x4002 & 0xffff);
        constants[7] = "   ".length();
        constants[8] = 63 ^ 59;
        constants[9] = 0x5c ^ 0x54;
    }
}
