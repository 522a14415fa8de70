package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Locatable;
import net.runelite.api.TileObject;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.TileObjects;

public abstract class MageGearAkkhaTask extends BaseTask {
    private static final int minThreshold;

    // Strings decrypted when the class loads, used in the task's methods.
    private static String[] stringConstants;

    // The integer constants used across the task's methods.
    private static int[] intConstants;
    protected static final int maxIndex;
    protected static final int startValue;
    protected static final int stepCount;

    // States in which this task applies.
    protected static final int[] objectIds;

    protected MageGearAkkhaTask(Client client, TaskContext ctx, TOAConfig config) {
        super(client, ctx, config);
    }

    private static boolean isLessThan(int first, int second)
    {
        return first < second;
    }

    private static String decryptBlowfish(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher;
            (cipher = Cipher.getInstance("Blowfish")).init(intConstants[5], keySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    private static void initStringConstants()
    {
        stringConstants = new String[intConstants[8]];
        stringConstants[intConstants[2]] = decryptBlowfish("", "");
        stringConstants[intConstants[1]] = decryptDes("", "");
        stringConstants[intConstants[5]] = decryptDes("", "");
        stringConstants[intConstants[6]] = decryptDes("", "");
    }

    private static boolean isNull(Object value)
    {
        return value == null;
    }

    private static boolean isNonZero(int value)
    {
        return value != 0;
    }

    @Override
    public boolean isComplete() {
        return isNull(NPCs.getNearest(intConstants[3])) && !isEqual(getCurrentStep(), intConstants[4]) ? intConstants[2] != 0 : intConstants[1] != 0;
    }

    @Override
    public boolean interactNearby() {
        TileObject highestOrb = TileObjects.getAll(stringConstants[intConstants[2]]).stream().max(Comparator.comparingInt(Locatable::getWorldY).thenComparing((Function<Locatable, Integer>) Locatable::getWorldX)).orElse(null);

        if (isNull(highestOrb)) {
            return intConstants[2] != 0;
        } else {
            highestOrb.interact(stringConstants[intConstants[1]]);
            return intConstants[1] != 0;
        }
    }

    private static boolean isEqual(int first, int second)
    {
        return first == second;
    }

    static {
        initIntConstants();
        initStringConstants();

        minThreshold = intConstants[4];
        maxIndex = intConstants[7];
        startValue = intConstants[0];
        stepCount = intConstants[3];
        objectIds = new int[]{intConstants[9], intConstants[10], intConstants[11], intConstants[12]};
    }

    @Override
    public boolean canStart() {
        int[] ids = objectIds;
        int length = ids.length;

        for (int index = intConstants[2]; isLessThan(index, length); ++index) {
            int id = ids[index];

            if (isEqual(getCurrentState(), id)) {
                return intConstants[1] != 0;
            }
        }

        return intConstants[2] != 0;
    }

    @Override
    public boolean interactNearestObject() {
        // Defer to the base task implementation first
        if (isNonZero(super.interactNearestObject() ? 1 : 0)) {
            return intConstants[1] != 0;
        }

        TileObject shield = TileObjects.getNearest(stringConstants[intConstants[5]]);

        if (isNull(shield)) {
            return intConstants[2] != 0;
        } else {
            shield.interact(stringConstants[intConstants[6]]);
            return intConstants[1] != 0;
        }
    }

    private static void initIntConstants()
    {
        intConstants = new int[14];
        intConstants[0] = ~0x4284 & 0x7fd6;
        intConstants[1] = " ".length(); // 1
        intConstants[2] = (0x62 ^ 0x17 ^ (0x32 ^ 0x6f)) & (0x5c ^ 0xe ^ (0xf3 ^ 0x89) ^ -" ".length()); // 0
        intConstants[3] = -(~0x247 & 0x524f) & (~0x40 & 0x7dff);
        intConstants[4] = 21 + 112 - 43 + 107 + (0x16 ^ 0x7d) - (0x57 ^ 0x29) + (0x56 ^ 0x40);
        intConstants[5] = "  ".length(); // 2
        intConstants[6] = "   ".length(); // 3
        intConstants[7] = -(~0x2a8a & 0x3fab) & (~0 & 0x7fbf);
        intConstants[8] = 0x82 ^ 0x86; // 4
        intConstants[9] = -(0x75 ^ 0x37) & (~0x1002 & 0x3df7);
        intConstants[10] = ~0x5008 & 0x7dbd;
        intConstants[11] = -(~0x2f49 & 0x6f4b) & (~0x1040 & 0x7df7);
        intConstants[12] = ~0x4200 & 0x6fb7;
        intConstants[13] = 0x80 ^ 0xa4 ^ (0x1e ^ 0x32);
    }

    @Override
    public int getOrder() {
        return intConstants[0];
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        return EquipmentSetups.mageGearAkkha();
    }

    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[13]), "DES");
            Cipher cipher;
            (cipher = Cipher.getInstance("DES")).init(intConstants[5], keySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }
}
