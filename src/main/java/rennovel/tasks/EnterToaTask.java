package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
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
import net.runelite.client.plugins.squire.bankloadouts.BankLoadout;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.magic.Magic;
import net.unethicalite.api.magic.SpellBook;
import net.unethicalite.api.widgets.Dialog;
import net.unethicalite.api.widgets.Tab;
import net.unethicalite.api.widgets.Tabs;

@TaskDesc(
    name = "Entering TOA"
)
public class EnterToaTask extends ScriptTask {
    private static String[] messages;
    private static int[] constants;
    private static final int objectId;

    static {
        initConstants();
        initMessages();
        objectId = constants[2];
    }

    @Inject
    protected SquireRennoVel rennoVel;

    @Inject
    protected EnterToaTask(Client client, TOAConfig config) {
        super(client, config);
    }

    @Override
    public boolean execute()
    {
        //Check if shrine is near
        TileObject shrine = TileObjects.getNearest(constants[2]);

        if (isNull(shrine))
            return constants[1] != 0;

        BankLoadout loadout = config.loadout().selected(BankLoadout.class);

        if (isNonZero(loadout.needsToBank() ? constants[0] : constants[1]))
            return constants[1] != 0;

        if (isZero(Tabs.isOpen(Tab.INVENTORY) ? constants[0] : constants[1])) {
            Tabs.open(Tab.INVENTORY);
            return constants[0] != 0;
        }

        if (isNotSame(Magic.getCurrentSpellBook(), SpellBook.ANCIENT)) {
            Log.info(messages[constants[1]]);

            rennoVel.forceStop();
            return constants[1] != 0;
        }

        if (isNonZero(Dialog.canContinue() ? constants[0] : constants[1])) {
            Dialog.continueSpace();
            return constants[0] != 0;
        }

        if (isNonZero(Dialog.isViewingOptions() ? constants[0] : constants[1])) {
            Dialog.chooseOption(messages[constants[0]]);

            return constants[0] != 0;
        }

        shrine.interact(messages[constants[3]]);
        return constants[0] != 0;
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    // Lookup table of the numbers used by this class
    private static void initConstants() {
        constants = new int[6];
        constants[0] = 1;
        constants[1] = 0;
        constants[2] = 46089;
        constants[3] = 2;
        constants[4] = 3;
        constants[5] = 8;
    }

    private static void initMessages() {
        messages = new String[constants[4]];
        messages[constants[1]] = decryptXor("", "");
        messages[constants[0]] = decryptDes("", "");
        messages[constants[3]] = decryptDes("", "");
    }

    // Decodes the Base64 text and decrypts it with DES, keyed by the first bytes of the key's digest
    private static String decryptDes(String encrypted, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(keyBytes, constants[5]), "DES");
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

    // Decodes the Base64 text and XORs it with the key's characters in turn
    private static String decryptXor(String encrypted, String key) {
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[1];
        char[] chars = encrypted.toCharArray();
        int length = chars.length;
        int i = constants[1];
        while (isLess(i, length)) {
            char c = chars[i];
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            i++;
            // Always false
            if (-" ".length() >= 0) {
                return null;
            }
        }
        return String.valueOf(result);
    }

    private static boolean isZero(int i) {
        return i == 0;
    }

    private static boolean isNotSame(Object a, Object b) {
        return a != b;
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }

    private static boolean isLess(int a, int b) {
        return a < b;
    }
}
