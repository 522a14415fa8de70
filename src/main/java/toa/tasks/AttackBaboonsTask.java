package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.events.ChatMessage;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;

@TaskDesc(
        name = "Attacking Baboons",
        priority = 10,
        blocking = true,
        register = true
)
public class AttackBaboonsTask extends AbstractBabaTask {
    private static int[] intConstants4;
    private static String[] stringConstants4;

    static {
        initIntConstants4();
        initStringConstants4();
    }

    // Base64-decodes the input and decrypts it with DES, keyed by a digest of the given key
    private static String decryptDes4(String str, String encryptKey) {
        try {
            byte[] des_key_data = MessageDigest.getInstance("").digest(encryptKey.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(des_key_data, intConstants4[1]), "DES");
            Cipher cipher = Cipher.getInstance("DES");

            cipher.init(intConstants4[4], key);

            byte[] byteMi = Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedData = cipher.doFinal(byteMi);
            return new String(decryptedData, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Base64-decodes the input and XORs each character with the repeating key
    private static String decodeXor4(String encrypted, String encryptKey) {
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder output = new StringBuilder();

        final char[] keys = encryptKey.toCharArray();
        for (int ccnt = intConstants4[0], cnt = intConstants4[0], blockLength = encrypted.toCharArray().length; isLessThan7(cnt, blockLength); cnt++, ccnt++) {
            output.append((char) (encrypted.toCharArray()[cnt] ^ keys[ccnt % keys.length]));
        }
        return String.valueOf(output);
    }

    private static boolean isLessThan7(int cnt, int theLength3) {
        return cnt < theLength3;
    }

    @Inject
    protected AttackBaboonsTask(Client client, PluginContext context, TOAConfig config) {
        super(client, context, config);
    }

    @Override
    @Subscribe
    public void onChatMessage(final ChatMessage event) {
        if (isNonZero12(event.getMessage().contains(stringConstants4[intConstants4[2]]) ? 1 : 0)) {
            sleep(intConstants4[3]);
        }
    }

    @Override
    public boolean checkComplete() {
        if (isNonZero12(config.redX() ? 1 : 0)) {
            return intConstants4[0] != 0;
        }

        final NPC baboon = NPCs.getNearest(n -> isNonZero12(isNonZero12(n.getName().equals(stringConstants4[intConstants4[5]]) ? 1 : 0) && isNonZero12(isZero(n.isDead() ? 1 : 0) ? 1 : 0) ? 1 : 0));
        if (isNull15(baboon)) {
            return intConstants4[0] != 0;
        }

        final NPC shaman = NPCs.getNearest(n -> isNonZero12(n.getName().contains(stringConstants4[intConstants4[4]]) ? 1 : 0));
        if (isNonZero12(isNotNull9(shaman) ? 1 : 0) && isGreaterThan(baboon.distanceTo(shaman), intConstants4[1])) {
            return intConstants4[0] != 0;
        }

        equipGear();
        baboon.interact(stringConstants4[intConstants4[0]]);
        return intConstants4[2] != 0;
    }

    private static boolean isZero(int a) {
        return a == 0;
    }

    private static boolean isGreaterThan(int objectDistance, int theValue) {
        return objectDistance > theValue;
    }

    private static boolean isNonZero12(int a) {
        return a != 0;
    }

    private static boolean isNotNull9(Object shaman) {
        return shaman != null;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        return config.babaBaboonAttackStyle();
    }

    private static boolean isNull15(Object baboon) {
        return baboon == null;
    }

    private static void initStringConstants4() {
        stringConstants4 = new String[intConstants4[6]];
        stringConstants4[intConstants4[0]] = decryptDes4("", "");
        stringConstants4[intConstants4[2]] = decodeXor4("", "");
        stringConstants4[intConstants4[4]] = decryptDes4("", "");
        stringConstants4[intConstants4[5]] = decodeXor4("", "");
    }

    private static void initIntConstants4() {
        intConstants4 = new int[7];
        intConstants4[0] = 0;
        intConstants4[1] = 8;
        intConstants4[2] = " ".length();
        intConstants4[3] = 5;
        intConstants4[4] = "  ".length();
        intConstants4[5] = "   ".length();
        intConstants4[6] = (0x19 ^ 0x30 ^ (2 ^ 0x2F));
    }
}
