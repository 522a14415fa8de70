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
public class ClaimRewardsOutsideTask extends ToaTask
{
    private static final int widgetGroup;
    private static final int widgetChild;
    private static String[] labels;

    private static int[] constants;

    static {
        initConstants();
        initLabels();
        widgetGroup = constants[2];
        widgetChild = constants[3];
    }

    private static void initConstants() {
        constants = new int[9];
        constants[0] = " ".length();
        constants[1] = (0 + 25 - -110 + 55 ^ 85 + 69 - 0 + 22) & (0xdb ^ 0xb4 ^ (0x77 ^ 0x16) ^ -" ".length());
        constants[2] = -(~0x9c2 & 0x29ff) & (~0x5880 & 0x7bbf);
        constants[3] = 180 ^ 176;
        constants[4] = "  ".length();
        constants[5] = "   ".length();
        constants[6] = 0x22 ^ 0x1f ^ (5 ^ 0x3d);
        constants[7] = 0x9c ^ 0x9a;
        constants[8] = 0xcc ^ 0x85 ^ (0xfd ^ 0xbc);
    }

    // Decodes the encoded texts (object names, actions and log messages) used by this task
    private static void initLabels() {
        labels = new String[constants[7]];
        labels[constants[1]] = decryptDesPlain("", "");
        labels[constants[0]] = decryptDes("", "");
        labels[constants[4]] = decryptDesPlain("", "");
        labels[constants[5]] = xorDecode("", "");
        labels[constants[3]] = decryptDesPlain("", "");
        labels[constants[6]] = decryptDes("", "");
    }

    // DES with a key taken from the first 8 bytes of the key's digest
    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[4], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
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

    @Inject
    protected ClaimRewardsOutsideTask(Client client, TOAConfig config)
    {
        super(client, config);
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    @Override
    public boolean execute()
    {
        String[] names = new String[constants[0]];
        names[constants[1]] = labels[constants[1]];
        TileObject object = TileObjects.getNearest(names);

        if (isNotNull(object)) {
            String[] actions = new String[constants[0]];
            actions[constants[1]] = labels[constants[0]];
            if (isZero(object.hasAction(actions) ? 1 : 0)) {
                return false;
            }
            Widget widget = Widgets.get(widgetGroup, widgetChild);
            if (isNonZero(Widgets.isVisible(widget) ? 1 : 0)) {
                Log.info(labels[constants[4]]);
                widget.interact(labels[constants[5]]);
                return true;
            }

            Log.info(labels[constants[3]]);
            object.interact(labels[constants[6]]);
            return true;
        }

        return false;
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }
}
