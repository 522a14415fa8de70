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
public class CreateToaPartyTask extends ToaTask
{
    private static final int varBit;
    private static String[] messages;

    private static int[] constants;

    private static String decryptDesPlain(String data, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[4], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // DES with a key taken from the first 8 bytes of the key's digest
    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[4], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        constants = new int[10];
        constants[0] = ~0x4614 & 0x7e1d;
        constants[1] = " ".length();
        constants[2] = (0x42 ^ 0x1e) & ~(0xc5 ^ 0x99);
        constants[3] = -(~0x4404 & 0x6e9e) & (~0x4500 & 0x3046fd9);
        constants[4] = "  ".length();
        constants[5] = -(~0x42eb & 0x4eef) & (~0x4000 & 0xfff7);
        constants[6] = ~0x808 & 0xbbfd;
        constants[7] = "   ".length();
        constants[8] = 0x35 ^ 0x33 ^ "  ".length();
        constants[9] = 0xc8 ^ 0xc0;
    }

    // Base64-decodes the text, then XORs it with the repeating key
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] k = key.toCharArray();
        int l = 0;
        for (char c : encoded.toCharArray()) {
            sb.append((char) (c ^ k[l % k.length]));
            l++;
        }
        return String.valueOf(sb);
    }

    // Decodes the encoded texts (log messages and actions) used by this task
    private static void initMessages() {
        messages = new String[constants[8]];
        messages[constants[2]] = decryptDes("", "");
        messages[constants[1]] = xorDecode("", "");
        messages[constants[4]] = decryptDes("", "");
        messages[constants[7]] = decryptDesPlain("", "");
    }

    static {
        initConstants();
        initMessages();
        varBit = constants[0];
    }

    @Inject
    protected CreateToaPartyTask(Client client, TOAConfig config)
    {
        super(client, config);
    }

    @Override
    public boolean execute()
    {
        if (isEqual(Vars.getBit(varBit), constants[1])) {
            return false;
        }
        if (isNonZero(((BankLoadout) config.loadout().selected(BankLoadout.class)).needsToBank() ? 1 : 0)) {
            return false;
        }

        Widget widget = client.getWidget(constants[3]);
        if (isNonZero(Widgets.isVisible(widget) ? 1 : 0)) {
            Log.info(messages[constants[2]]);
            widget.interact(messages[constants[1]]);
            return true;
        }

        TileObject object = TileObjects.getNearest(constants[5], constants[6]);
        if (isNotNull(object))
        {
            Log.info(messages[constants[4]]);
            object.interact(messages[constants[7]]);
            return true;
        }

        return false;
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    private static boolean isEqual(int n, int n2) {
        return n == n2;
    }
}
