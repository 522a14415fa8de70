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
import net.runelite.client.plugins.squire.bankloadouts.BankLoadout;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.game.Vars;
import net.unethicalite.api.widgets.Widgets;

@TaskDesc(
    name = "Creating TOA Party",
    priority = 5,
    blocking = true)
public class CreateToaPartyTask extends ScriptTask {
    private static String[] messages;

    private static int[] constants;
    private static final int varbitId;

    static {
        initConstants();
        initMessages();
        varbitId = constants[0];
    }

    @Inject
    protected CreateToaPartyTask(Client client, TOAConfig config) {
        super(client, config);
    }

    @Override
    public boolean execute() {
        //Check if party exists
        if (isEqual(Vars.getBit(varbitId), constants[1]))
            return constants[2] != 0;

        BankLoadout loadout = config.loadout().selected(BankLoadout.class);

        if (isNonZero(loadout.needsToBank() ? constants[1] : constants[2]))
            return constants[2] != 0;

        //Check if party interface is open
        Widget interfaceWidget = client.getWidget(constants[3]);

        if (isNonZero(Widgets.isVisible(interfaceWidget) ? constants[1] : constants[2])) {
            Log.info(messages[constants[2]]);
            interfaceWidget.interact(messages[constants[1]]);
            return constants[1] != 0;
        }

        //Try to open interface
        TileObject raidsShrine = TileObjects.getNearest(constants[5], constants[6]);

        if (isNotNull(raidsShrine)) {
            Log.info(messages[constants[4]]);

            raidsShrine.interact(messages[constants[7]]);
            return constants[1] != 0;
        }

        return constants[2] != 0;
    }

    private static boolean isEqual(int a, int b) {
        return a == b;
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    private static boolean isLess(int a, int b) {
        return a < b;
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }

    // Lookup table of the numbers used by this class
    private static void initConstants() {
        constants = new int[10];
        constants[0] = 14345;
        constants[1] = 1;
        constants[2] = 0;
        constants[3] = 50593856;
        constants[4] = 2;
        constants[5] = 46068;
        constants[6] = 46069;
        constants[7] = 3;
        constants[8] = 4;
        constants[9] = 8;
    }

    private static void initMessages() {
        messages = new String[constants[8]];
        messages[constants[2]] = decryptDes("", "");
        messages[constants[1]] = decryptBlowfish("", "Xfime");
        messages[constants[4]] = decryptBlowfish("", "");
        messages[constants[7]] = decryptXor("", "");
    }

    // Decodes the Base64 text and XORs it with the key's characters in turn
    private static String decryptXor(String encrypted, String key) {
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[2];
        char[] chars = encrypted.toCharArray();
        int length = chars.length;
        int i = constants[2];
        while (isLess(i, length)) {
            char c = chars[i];
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            i++;
            // Always false
            if (" ".length() != " ".length()) {
                return null;
            }
        }
        return String.valueOf(result);
    }

    // Decodes the Base64 text and decrypts it with Blowfish, keyed by the key's digest
    private static String decryptBlowfish(String encrypted, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes the Base64 text and decrypts it with DES, keyed by the first bytes of the key's digest
    private static String decryptDes(String encrypted, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(keyBytes, constants[9]), "DES");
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
}
