/*
 * Base for warden tasks that finds warden NPCs by a fixed list of ids, 11753 to 11758, and
 * supplies the priority, readiness, skip and nearby-target answers. The static block fills an
 * integer table and then a string table whose slots are addressed through it; afterwards two final
 * fields copy entries from the integer table. Most boolean results come from testing a table entry
 * against zero: index 7 gives 0 and index 2 gives 1. String entries come from a Base64-plus-XOR
 * decoder or from a keyed cipher.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.unethicalite.api.entities.NPCs;

public abstract class WardenTaskBase extends AbstractTask {
    private static final int attackRange;
    private static int[] constants;
    private static String[] strings;
    private static final int taskPriority;

    static {
        // initConstants must run first, because initStrings sizes and fills the string array
        // through indexes in the integer table.
        initConstants();
        initStrings();
        attackRange = WardenTaskBase.constants[1];
        taskPriority = WardenTaskBase.constants[0];
    }

    @Override
    public int getPriority() {
        // Always returns 15184, the same value that is stored in taskPriority.
        return WardenTaskBase.constants[0];
    }

    @Inject
    protected WardenTaskBase(final Client client, final TaskContext taskContext, final TOAConfig toaConfig) {
        super(client, taskContext, toaConfig);
    }

    public NPC getNearestNpc() {
        // Returns the nearest NPC whose id is any of the six listed, or null when none is present.
        return NPCs.getNearest(new int[] { 11753, 11754, 11755, 11756, 11757, 11758 });
    }

    private static boolean intsNotEqual(final int left, final int right) {
        return left != right;
    }

    /**
     * Returns true when an NPC named by string slot 0 or any listed-id NPC is near. Returns false
     * only when both lookups give null. The inner test compares 8 with 3, so it never returns
     * early, and the low bit of n (0 or 1) is the result.
     */
    @Override
    public boolean hasNoTargetNearby() {
        final int n;
        if (isNull(NPCs.getNearest(new String[]{WardenTaskBase.strings[WardenTaskBase.constants[7]]})) && !isNotNull(this.getNearestNpc())) {
            n = WardenTaskBase.constants[7];
            "".length();
            if ((0x98 ^ 0x90) <= "   ".length()) {
                return " ".length() != 0;
            }
        }
        else {
            n = WardenTaskBase.constants[2];
            "".length();
        }
        return (n & 1) != 0;
    }

    /**
     * Being in map region 14672 is enough for true. Otherwise the party size must equal 11761,
     * 11762, 11763 or 11764. For example, a size of 11762 sets n to 1 and returns true, while any
     * other size gives 0 and false. The shift test works out to 8 <= -1, so it never returns
     * early.
     */
    @Override
    public boolean isReady() {
        if (intsNotEqualZero(this.gearSwapper.isInMapRegion(WardenTaskBase.constants[1]) ? 1 : 0)) {
            return WardenTaskBase.constants[2] != 0;
        }
        final int partySize = this.getPartySize();
        final int n;
        if (intsNotEqual(partySize, WardenTaskBase.constants[3]) && intsNotEqual(partySize, WardenTaskBase.constants[4]) && intsNotEqual(partySize, WardenTaskBase.constants[5]) && !intsEqual(partySize, WardenTaskBase.constants[6])) {
            n = WardenTaskBase.constants[7];
            "".length();
            if (" ".length() << "   ".length() <= -" ".length()) {
                return " ".length() != 0;
            }
        }
        else {
            n = WardenTaskBase.constants[2];
            "".length();
        }
        return (n & 1) != 0;
    }

    private static boolean intLessThan(final int left, final int right) {
        return left < right;
    }

    /**
     * The predicate matches an NPC whose name contains string slot 1 and which offers the action
     * in slot 2. The method returns true when no such NPC is found and false when one is.
     */
    @Override
    public boolean hasWardenNearby() {
        return isNull(NPCs.getNearest(npc -> {
            if (intsNotEqualZero(npc.getName().contains(WardenTaskBase.strings[WardenTaskBase.constants[2]]) ? 1 : 0) && intsNotEqualZero(npc.hasAction(new String[]{WardenTaskBase.strings[WardenTaskBase.constants[11]]}) ? 1 : 0)) {
                return WardenTaskBase.constants[2] != 0;
            }
            return WardenTaskBase.constants[7] != 0;
        })) ? (WardenTaskBase.constants[2] != 0) : (WardenTaskBase.constants[7] != 0);
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean isSkipped() {
        return WardenTaskBase.constants[7] != 0;
    }

    // Fills the string table from XOR-encoded and encrypted values
    private static void initStrings() {
        // The array has three slots because index 13 holds 3. Slots 0 and 1 are filled by the XOR
        // decoder, and slot 2 by the cipher, with index 11 supplying mode 2.
        strings = new String[WardenTaskBase.constants[13]];
        WardenTaskBase.strings[WardenTaskBase.constants[7]] = xorDecode("", "");
        WardenTaskBase.strings[WardenTaskBase.constants[2]] = xorDecode("", "");
        WardenTaskBase.strings[WardenTaskBase.constants[11]] = decryptString("", "");
    }

    private static boolean isNotNull(final Object o) {
        return o != null;
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key characters in turn,
     * wrapping the key index with modulo. With a three-character key, the fourth input character
     * reuses key character 0. The output is as long as the decoded text.
     */
    private static String xorDecode(String encoded, final String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = WardenTaskBase.constants[7];
        final char[] chars = encoded.toCharArray();
        for (int length = chars.length, i = WardenTaskBase.constants[7]; intLessThan(i, length); ++i, ++keyIndex) {
            final char c = chars[i];
            sb.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * Builds the key by hashing, the same way as in the subclass. A failure prints the stack trace
     * and returns null, and null becomes the stored string.
     */
    private static String decryptString(final String encoded, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(WardenTaskBase.constants[11], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static boolean intsNotEqualZero(final int value) {
        return value != 0;
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }

    private static void initConstants() {
        // Indexes 7, 2, 11 and 13 hold 0, 1, 2 and 3, used as booleans, the cipher mode and the
        // string table size. Indexes 0, 1 and 3 to 6 hold the priority, the region and the
        // party-size values read by the methods above.
        constants = new int[19];
        constants[0] = 15184;
        constants[1] = 14672;
        constants[2] = " ".length();
        constants[3] = 11761;
        constants[4] = 11762;
        constants[5] = 11763;
        constants[6] = 11764;
        constants[7] = 0;
        constants[8] = 6;
        constants[9] = 11753;
        constants[10] = 11754;
        constants[11] = "  ".length();
        constants[12] = 11755;
        constants[13] = "   ".length();
        constants[14] = 11756;
        constants[15] = 4;
        constants[16] = 11757;
        constants[17] = 5;
        constants[18] = 11758;
    }

    private static boolean intsEqual(final int left, final int right) {
        return left == right;
    }
}
