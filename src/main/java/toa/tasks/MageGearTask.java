/*
 * Decides when a mage-gear step applies, when it is done, and how to act on game objects, all by
 * reading two static lookup tables. The static initializer builds the number table first, then the
 * string table, then copies number entries into the constants. isReadyToAct checks for a nearby
 * NPC and a progress value, and isComplete matches the current state against four state ids. The
 * two interact methods find tile objects by names from the string table and send them actions from
 * the same table.
 */
package toa.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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

public abstract class MageGearTask extends BaseTask {
    /**
     * Set from numberTable[7] in the static block, so it holds 27295.
     */
    protected static final int thresholdValue;
    private static final int extraValue;
    // Numeric constants, filled by initNumbers()
    private static int[] numberTable;
    // Decoded string constants, filled by initStrings()
    private static String[] stringTable;
    /**
     * Set from numberTable[0], the same number that getStepIndex returns.
     */
    protected static final int baseObjectId;
    /**
     * Set from numberTable[9..12], giving 11700, 11701, 11702 and 11703; isComplete tests the
     * current state against each of them.
     */
    protected static final int[] targetStateIds;
    protected static final int targetObjectId;

    static {
        // Must run before initStrings, because initStrings takes its array size and its indices
        // from numberTable, and decryptXor starts its counters from numberTable[2].
        initNumbers();
        initStrings();
        baseObjectId = MageGearTask.numberTable[0];
        targetObjectId = MageGearTask.numberTable[3];
        extraValue = MageGearTask.numberTable[4];
        thresholdValue = MageGearTask.numberTable[7];
        targetStateIds = new int[] { MageGearTask.numberTable[9], MageGearTask.numberTable[10], MageGearTask.numberTable[11], MageGearTask.numberTable[12] };
    }

    // Decodes a Base64 string and XORs it with the repeating key
    private static String decryptXor(String encoded, final String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        // Starts at 0 and is reduced modulo the key length when used, so the key repeats: with a
        // three-character key, the character at position 4 is XORed with keyChars[1].
        int keyIndex = MageGearTask.numberTable[2];
        final StringBuilder builder = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        final char[] toCharArray = encoded.toCharArray();
        final int length = toCharArray.length;
        int index = MageGearTask.numberTable[2];
        while (isLess(index, length)) {
            final char current = toCharArray[index];
            builder.append((char)(current ^ keyChars[keyIndex % keyChars.length]));
            "".length();
            ++keyIndex;
            ++index;
            "".length();
            if (" ".length() < 0) {
                return null;
            }
        }
        return String.valueOf(builder);
    }

    @Override
    public boolean isReadyToAct() {
        final boolean result;
        // Checks for an NPC with id 11704 and a progress value of 200. If the NPC is missing and
        // progress is not 200, the result is false. If the NPC is present or progress is exactly
        // 200, the result is true.
        if (isNull(NPCs.getNearest(new int[] { MageGearTask.numberTable[3] })) && !isEqual(getProgressValue(), MageGearTask.numberTable[4])) {
            result = (MageGearTask.numberTable[2] != 0);
        }
        else {
            result = (MageGearTask.numberTable[1] != 0);
        }
        return result;
    }

    private static void initStrings() {
        (stringTable = new String[MageGearTask.numberTable[8]])[MageGearTask.numberTable[2]] = decryptXor("", "");
        MageGearTask.stringTable[MageGearTask.numberTable[1]] = decryptXor("", "");
        // Slot 2 uses the cipher decoder, which returns null if any step throws, so this entry may
        // be null.
        MageGearTask.stringTable[MageGearTask.numberTable[5]] = decryptCipher("", "");
        MageGearTask.stringTable[MageGearTask.numberTable[6]] = decryptXor("", "");
    }

    @Override
    public boolean isComplete() {
        final int[] states = MageGearTask.targetStateIds;
        final int length = states.length;
        int index = MageGearTask.numberTable[2];
        // Walks the four state ids and returns true on the first match. If none of them matches,
        // the loop ends and the method returns false.
        while (isLess(index, length)) {
            final int state = states[index];
            if (isEqual(getCurrentState(), state)) {
                return MageGearTask.numberTable[1] != 0;
            }
            ++index;
            "".length();
            if ("   ".length() == 0) {
                return ((139 + 10 - 48 + 73 ^ 72 + 5 - 24 + 112) & (0x2E ^ 0x6E ^ (0x99 ^ 0xC9) ^ -" ".length())) != 0x0;
            }
        }
        return MageGearTask.numberTable[2] != 0;
    }

    private static boolean isLess(final int first, final int second) {
        return first < second;
    }

    @Override
    public int getStepIndex() {
        return MageGearTask.numberTable[0];
    }

    private static boolean isNull(final Object value) {
        return value == null;
    }

    private static boolean isNonZero(final int value) {
        return value != 0;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearStorage() {
        return ConfigHolder.mageGearAkkha();
    }

    @Override
    public boolean interactWithNearestObject() {
        // Gives the superclass handler the first try and reports success if it handled the
        // interaction. Only if it did not does the method fall back to the named object below.
        if (isNonZero(super.interactWithNearestObject() ? 1 : 0)) {
            return MageGearTask.numberTable[1] != 0;
        }
        // Looks for the nearest object named by stringTable[2] and, if one is found, sends it the
        // action in stringTable[3]. If none is found, the method returns false.
        final TileObject nearest = TileObjects.getNearest(new String[] { MageGearTask.stringTable[MageGearTask.numberTable[5]] });
        if (!isNull(nearest)) {
            nearest.interact(MageGearTask.stringTable[MageGearTask.numberTable[6]]);
            return MageGearTask.numberTable[1] != 0;
        }
        return MageGearTask.numberTable[2] != 0;
    }

    protected MageGearTask(final Client client, final DeathItemHelper deathItemHelper, final TOAConfig config) {
        super(client, deathItemHelper, config);
    }

    @Override
    public boolean interactWithTarget() {
        // Picks the matching object furthest north, then furthest east
        final TileObject topmost = TileObjects.getAll(new String[] { MageGearTask.stringTable[MageGearTask.numberTable[2]] }).stream().max(Comparator.comparingInt(Locatable::getWorldY).thenComparing((Function<Locatable, Integer>) Locatable::getWorldX)).orElse(null);
        if (!isNull(topmost)) {
            topmost.interact(MageGearTask.stringTable[MageGearTask.numberTable[1]]);
            return MageGearTask.numberTable[1] != 0;
        }
        return MageGearTask.numberTable[2] != 0;
    }

    private static void initNumbers() {
        (numberTable = new int[13])[0] = 15698;
        // Entries 1, 5 and 6 come from string lengths and equal 1, 2 and 3. They serve as the true
        // flag and as string-table indices.
        MageGearTask.numberTable[1] = " ".length();
        MageGearTask.numberTable[2] = 0;
        MageGearTask.numberTable[3] = 11704;
        MageGearTask.numberTable[4] = 200;
        MageGearTask.numberTable[5] = "  ".length();
        MageGearTask.numberTable[6] = "   ".length();
        MageGearTask.numberTable[7] = 27295;
        MageGearTask.numberTable[8] = 4;
        MageGearTask.numberTable[9] = 11700;
        MageGearTask.numberTable[10] = 11701;
        MageGearTask.numberTable[11] = 11702;
        MageGearTask.numberTable[12] = 11703;
    }

    private static boolean isEqual(final int first, final int second) {
        return first == second;
    }

    // Decrypts a Base64 string, keyed by the full digest of the key
    private static String decryptCipher(String encoded, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // Mode value 2 is Cipher.DECRYPT_MODE. The key bytes are the whole digest of the key
            // string.
            cipher.init(MageGearTask.numberTable[5], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // Any failure, whether from the digest lookup, the cipher lookup, the Base64 decoding
            // or the decryption, is printed and turned into a null result.
            e.printStackTrace();
            return null;
        }
    }
}
