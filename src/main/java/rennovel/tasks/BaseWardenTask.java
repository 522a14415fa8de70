package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.unethicalite.api.entities.NPCs;

public abstract class BaseWardenTask extends BaseTask {
    private static String decryptXor(String str, String key) {
        str =
                new String(
                        Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)),
                        StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyString = key.toCharArray();
        int pos = ints[7];

        for (char c : str.toCharArray()) {
            result.append((char) (c ^ keyString[pos % keyString.length]));
            pos++;
        }

        return String.valueOf(result);
    }

    private static String decryptWithDigestKey(String modulus, String exponent) {
        try {
            SecretKeySpec localSecretKeySpec =
                    new SecretKeySpec(
                            MessageDigest.getInstance("")
                                    .digest(exponent.getBytes(StandardCharsets.UTF_8)),
                            "");
            Cipher localCipher = Cipher.getInstance("");
            localCipher.init(ints[11], localSecretKeySpec);
            return new String(
                    localCipher.doFinal(
                            Base64.getDecoder().decode(modulus.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String encryptedData, String key) {

        try {
            SecretKeySpec deskey =
                    new SecretKeySpec(
                            Arrays.copyOf(
                                    MessageDigest.getInstance("")
                                            .digest(key.getBytes(StandardCharsets.UTF_8)),
                                    ints[19]),
                            "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[11], deskey);

            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Inject
    protected BaseWardenTask(Client client, TaskContext taskContext, TOAConfig config) {
        super(client, taskContext, config);
    }

    @Override
    public int getTaskId() {
        return firstId;
    }

    @Override
    public boolean isWithinLimits() {
        int currentRoomId;

        if (isNonZero(VarpCache.isInRegion(secondId) ? 1 : 0)) {
            return ints[2] != 0;
        }

        // True only when the current id is one of the four accepted values
        currentRoomId = getCurrentRoomId();
        return !(notEquals(currentRoomId, ints[3])
                && notEquals(currentRoomId, ints[4])
                && notEquals(currentRoomId, ints[5])
                && !equals(currentRoomId, ints[6]))
                && (ints[2] & 1) != 0;
    }

    @Override
    public boolean isTargetMissing() {
        return (isNull(NPCs.getNearest(strings[ints[7]])) && !isNotNull(findWarden())
                ? ints[7]
                : ints[2] & 1)
                != 0;
    }

    @Override
    public boolean isRepeatable() {
        return ints[7] != 0;
    }

    public NPC findWarden() {
        return NPCs.getNearest(
                ints[9],
                ints[10],
                ints[12],
                ints[14],
                ints[16],
                ints[18]);
    }

    @Override
    public boolean isWardenPresent() {
        NPC warden =
                NPCs.getNearest(
                        npc -> {
                            return (isNonZero(npc.getName().contains(strings[ints[2]]) ? 1 : 0)
                                    && (isNonZero(npc.hasAction(strings[ints[11]]) ? 1 : 0)));
                        });
        return isNotNull(warden) && (ints[2] & 1) != 0;
    }

    private static void initEncodedStrings() {
        strings = new String[ints[13]];
        strings[ints[7]] = decryptDes("", "");
        strings[ints[2]] = decryptWithDigestKey("", "");
        strings[ints[11]] = decryptXor("", "");
    }

    private static void initConstants() {
        ints = new int[20];
        ints[0] = 15184;
        ints[1] = 14672;
        ints[2] = 0 ^ 0x1;
        ints[3] = 11761;
        ints[4] = 11762;
        ints[5] = 11763;
        ints[6] = 11764;
        ints[7] = (31 ^ 66 ^ (48 ^ 73)) & (15 ^ 38 ^ (105 ^ 89) ^ 0 ^ 0x1);
        ints[8] = 6;
        ints[9] = 11753;
        ints[10] = 11754;
        ints[11] = 0 ^ 0x2;
        ints[12] = 11755;
        ints[13] = 0 ^ 0x3;
        ints[14] = 11756;
        ints[15] = 4;
        ints[16] = 11757;
        ints[17] = 5;
        ints[18] = 11758;
        ints[19] = 8;
    }

    private static boolean lessThan(int paramInt1, int paramInt2) {
        return paramInt1 < paramInt2;
    }

    private static boolean equals(int paramInt1, int paramInt2) {
        return paramInt1 == paramInt2;
    }

    private static boolean notEquals(int paramInt1, int paramInt2) {
        return paramInt1 != paramInt2;
    }

    private static boolean isNonZero(int paramInt) {
        return paramInt != 0;
    }

    private static boolean isNotNull(Object paramObject) {
        return paramObject != null;
    }

    private static boolean isNull(Object paramObject) {
        return paramObject == null;
    }

    private static String[] strings;
    private static int[] ints;
    private static final int firstId;
    private static final int secondId;

    static {
        initConstants();
        initEncodedStrings();
        firstId = ints[0];
        secondId = ints[1];
    }
}
