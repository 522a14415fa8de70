package rennovel.tasks;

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

@TaskDesc(
    name = "Claiming Rewards (Outside)",
    blocking = true,
    priority = Integer.MAX_VALUE
)
public class ClaimRewardsOutsideTask extends ScriptTask {
    private static String[] messages;
    private static int[] constants;
    private static final int widgetGroupId;
    private static final int widgetChildId;

    static {
        initConstants();
        initMessages();
        widgetGroupId = constants[2];
        widgetChildId = constants[3];
    }

    @Inject
    protected ClaimRewardsOutsideTask(Client client, TOAConfig config) {
        super(client, config);
    }

    @Override
    public boolean execute() {
        TileObject vanguardCache = TileObjects.getNearest(new String[] { messages[constants[1]] });
        if (isNotNull(vanguardCache)) {
            if (!isZero(vanguardCache.hasAction(new String[] { messages[constants[0]] }) ? constants[0] : constants[1])) {
                Widget rewardWidget = Widgets.get(widgetGroupId, widgetChildId);
                if (isNonZero(Widgets.isVisible(rewardWidget) ? constants[0] : constants[1])) {
                    Log.info(messages[constants[4]]);
                    rewardWidget.interact(messages[constants[5]]);
                    return constants[0] != 0;
                }

                Log.info(messages[constants[3]]);
                vanguardCache.interact(messages[constants[6]]);
                return constants[0] != 0;
            }
        }
        return constants[1] != 0;
    }

    // Lookup table of the numbers used by this class
    private static void initConstants() {
        constants = new int[9];
        constants[0] = 1;
        constants[1] = 0;
        constants[2] = 771;
        constants[3] = 4;
        constants[4] = 2;
        constants[5] = 3;
        constants[6] = 5;
        constants[7] = 6;
        constants[8] = 8;
    }

    private static void initMessages() {
        messages = new String[constants[7]];
        messages[constants[1]] = decryptDes("", "");
        messages[constants[0]] = decryptDes("", "");
        messages[constants[4]] = decryptWithFullDigest("", "");
        messages[constants[5]] = decryptWithFullDigest("", "");
        messages[constants[3]] = decryptWithFullDigest("", "");
        messages[constants[6]] = decryptDes("", "");
    }

    // Decodes the Base64 text and decrypts it with DES, keyed by the first bytes of the key's digest
    private static String decryptDes(String encrypted, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(keyBytes, constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes the Base64 text and decrypts it, keyed by the key's whole digest
    private static String decryptWithFullDigest(String encrypted, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    private static boolean isZero(int value) {
        return value == 0;
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }
}
