package rennovel.tasks;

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
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;

@TaskDesc(name = "Attacking p1 warden", priority = 10)
public class AttackWardenTask extends BaseWardenTask {
    private static String decryptDes(String str, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), ints[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str
                    .getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Inject
    protected AttackWardenTask(Client client, TaskContext taskContext, TOAConfig config) {
        super(client, taskContext, config);
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> chooseEquipment() {

        NPC warden = NPCs.getNearest(strings[ints[3]]);

        if (isNull(warden)) {
            return EquipmentSetups.mageP2Warden();
        }

        // Only two of the warden ids call for the ranged setup
        int id = warden.getId();
        if (notEquals(id, ints[4]) && !equals(id, ints[5])) {
            if (notEquals(id, ints[6]) && !equals(id, ints[7])) {
                return EquipmentSetups.mageP2Warden();
            }
            return EquipmentSetups.mageP2Warden();
        }
        return EquipmentSetups.rangedP2Warden();
    }

    @Override
    public boolean interactWithWarden() {
        NPC warden = findWarden();
        if (isNull(warden)) {
            return ints[0] != 0;
        }

        if (isZero(warden.hasAction(strings[ints[0]]) ? 1 : 0)) {
            return ints[0] != 0;
        }

        prepare();
        LootingChestRoomTask.delay(ints[2]);
        warden.interact(strings[ints[1]]);
        return ints[1] != 0;
    }

    private static String decryptWithDigestKey(String modulus, String exponent) {
        try {
            SecretKeySpec localSecretKeySpec = new SecretKeySpec(MessageDigest
                    .getInstance("")
                    .digest(
                            exponent.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher localCipher = Cipher.getInstance("");
            localCipher.init(ints[3], localSecretKeySpec);
            return new String(localCipher
                    .doFinal(
                            java.util.Base64.getDecoder()
                                    .decode(
                                            modulus.getBytes(
                                                    StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return null;
    }

    private static void initConstantInts() {
        ints = new int[10];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 28;
        ints[3] = 2;
        ints[4] = 11757;
        ints[5] = 11754;
        ints[6] = 11756;
        ints[7] = 11753;
        ints[8] = 3;
        ints[9] = 8;
    }

    private static void initEncodedStrings() {
        strings = new String[ints[8]];
        strings[ints[0]] = decryptWithDigestKey("", "");
        strings[ints[1]] = decryptDes("", "");
        strings[ints[3]] = decryptDes("", "");
    }

    private static boolean equals(int paramInt1, int paramInt2) {
        return paramInt1 == paramInt2;
    }

    private static boolean notEquals(int paramInt1, int paramInt2) {
        return paramInt1 != paramInt2;
    }

    private static boolean isZero(int paramInt) {
        return paramInt == 0;
    }

    private static boolean isNull(Object paramObject) {
        return paramObject == null;
    }

    static {
        initConstantInts();
        initEncodedStrings();
    }

    private static String[] strings;
    private static int[] ints;
}
