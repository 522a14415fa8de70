package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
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
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Using sun keris special", priority = 1500)
public class KerisSpecTask extends AbstractToaTask {

    private final SquireRennoVel toa;
    private final ItemTracker itemTracker;

    @Inject
    protected TOAConfig config;

    @Inject
    protected KerisSpecTask(
            Client client,
            SquireRennoVel toa,
            ItemTracker itemTracker
    ) {
        super(client);
        this.toa = toa;
        this.itemTracker = itemTracker;
    }

    public boolean run() {
        NPC pepsi = this.toa.findNearestNpc();
        if (isNotNull(pepsi) && isNonZero(pepsi.getName().contains(stringConstants[intConstants[0]]) ? 1 : 0) && isNonZero(config.dehydration() ? 1 : 0)) {
            return intConstants[0] != 0;
        }
        if (isNonZero(isInBoostRegion() ? 1 : 0) && isZero(isNpcIdle() ? 1 : 0)){
            if (isAtLeast(getVarpValue(), intConstants[1]) && isLess(Combat.getSpecEnergy(), intConstants[2]) && isGreater(Combat.getCurrentHealth(), intConstants[3])){
                return intConstants[0] != 0;
            }else if (isEqual(getVarpValue(), intConstants[4])) {
                return intConstants[0] != 0;
            }else if (isNotEqual(getVarpValue(), intConstants[4]) && isNonZero(Inventory.contains(i -> ItemGroup.AMBROSIA.contains(i.getId())) ? 1 : 0)){
                return intConstants[0] != 0;
            } else {
                toa.setThreshold(intConstants[5]);
            }
        }
        if (isNonZero(isNpcIdle() ? 1 : 0)){
            toa.setThreshold(intConstants[6]);
        }
        if (isGreater(Combat.getCurrentHealth(), toa.getThreshold())){
            toa.reset();
            return intConstants[0] != 0;
        }
        return restorePrayer();
    }
    private static boolean isAtLeast(int value, int other) {
        return value >= other;
    }
    private static boolean isEqual(int value, int other) {
        return value == other;
    }
    private static void initIntConstants() {
        intConstants = new int[10];
        intConstants[0] = 0;
        intConstants[1] = 11753;
        intConstants[2] = 100;
        intConstants[3] = 35;
        intConstants[4] = 11690;
        intConstants[5] = 46;
        intConstants[6] = 27;
        intConstants[7] = 1;
        intConstants[8] = 8;
        intConstants[9] = 2;
    }
    private static boolean isZero(int value) {
        return value == 0;
    }
    private static boolean isGreater(int value, int other) {
        return value > other;
    }
    private static boolean isNotEqual(int value, int other) {
        return value != other;
    }
    private static boolean isNonZero(int value) {
        return value != 0;
    }
    private static void initStringConstants() {
        stringConstants = new String[intConstants[7]];
        stringConstants[intConstants[0]] = decryptDes(
                "rmnMn2tPZ0c=", "TjoFe");
    }
    private static boolean isNotNull(Object value) {
        return value != null;
    }
    private static boolean isLess(int value, int other) {
        return value < other;
    }
    // Decodes Base64 and decrypts with DES, keyed by the first bytes of the key's MD5 digest
    private static String decryptDes(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[9], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int[] intConstants;
    private static String[] stringConstants;
    static {
        initIntConstants();
        initStringConstants();
    }
}
