/*
 * Abstract base for warden tasks that answers the task queries (canRun, region, nearby,
 * interactable, targeted) from fixed NPC ids, a map region and decoded NPC names and actions.
 * findWarden returns the nearest of six warden ids, and subclasses such as AttackP1Warden call it
 * from execute. At class load the static block fills constants, then the strings, then derives
 * timeout and priority from constants; every method reads these shared arrays.
 */
package toa.tasks;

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

public abstract class WardenTask extends BaseTask {

    private static int[] constants;
    /**
     * Set to constants[1] (14672), which is also the region that isBossTargeted checks.
     */
    private static final int timeout;
    private static String[] decodedStrings;
    /**
     * Set to constants[0] (15184), the same value that getRegionId returns.
     */
    private static final int priority;

    @Inject
    protected WardenTask(Client client, PluginContext pluginContext, TOAConfig config) {
        super(client, pluginContext, config);
    }

    @Override
    public boolean canRun() {
        // constants[7] is 0 and is never reassigned, so canRun always returns false.
        return WardenTask.constants[7] != 0;
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }

    // Nearest NPC among the warden ids
    public NPC findWarden() {
        // Passes the ids at indices 9, 10, 12, 14, 16 and 18, which are 11753 to 11758. The odd
        // indices between them hold small counts and indices.
        return NPCs.getNearest(WardenTask.constants[9], WardenTask.constants[10], WardenTask.constants[12],
                WardenTask.constants[14], WardenTask.constants[16], WardenTask.constants[18]);
    }

    @Override
    public int getRegionId() {
        return WardenTask.constants[0];
    }

    private static boolean isNotNull(final Object o) {
        return o != null;
    }

    @Override
    public boolean isNpcNearby() {
        // Returns false only when both lookups come back null; if either the NPC named in slot 0
        // or a warden is nearby, it yields constants[2], which is 1, so true.
        return ((isNull(NPCs.getNearest(WardenTask.decodedStrings[WardenTask.constants[7]])) && !isNotNull(this.findWarden())) ? WardenTask.constants[7] : WardenTask.constants[2]) != 0;
    }

    @Override
    public boolean isNpcInteractable() {
        // The filter accepts an NPC whose name contains the string in slot 2 and which has the
        // action at index constants[11], which is 2. The method is true when any NPC passes the
        // filter.
        return ((isNull(NPCs.getNearest(npc -> {
            if (isNonZero(npc.getName().contains(WardenTask.decodedStrings[WardenTask.constants[2]]) ? 1 : 0)
                    && isNonZero(npc.hasAction(WardenTask.decodedStrings[WardenTask.constants[11]]) ? 1 : 0)) {
                return WardenTask.constants[2] != 0;
            }
            return WardenTask.constants[7] != 0;
        }))) ? WardenTask.constants[7] : WardenTask.constants[2]) != 0;
    }

    // Indices 3..6 and 9..18 (even steps) hold NPC ids, 0 and 1 the stored ids for priority and timeout
    private static void initConstants() {
        (WardenTask.constants = new int[0x14])[0x0] = 15184;
        WardenTask.constants[0x1] = 14672;
        WardenTask.constants[0x2] = " ".length();
        WardenTask.constants[0x3] = 11761;
        WardenTask.constants[0x4] = 11762;
        WardenTask.constants[0x5] = 11763;
        WardenTask.constants[0x6] = 11764;
        WardenTask.constants[0x7] = 0;
        WardenTask.constants[0x8] = 6;
        WardenTask.constants[0x9] = 11753;
        WardenTask.constants[0xA] = 11754;
        // A two-space string gives 2, used as the cipher mode and as a string index.
        WardenTask.constants[0xB] = "  ".length();
        WardenTask.constants[0xC] = 11755;
        // A three-space string gives 3, the size of the decoded string array.
        WardenTask.constants[0xD] = "   ".length();
        WardenTask.constants[0xE] = 11756;
        WardenTask.constants[0xF] = 4;
        WardenTask.constants[0x10] = 11757;
        WardenTask.constants[0x11] = 5;
        WardenTask.constants[0x12] = 11758;
        WardenTask.constants[0x13] = 8;
    }

    private static void initStrings() {
        (WardenTask.decodedStrings = new String[WardenTask.constants[0xD]])[0x0] = decryptDes("", "");
        WardenTask.decodedStrings[0x1] = decryptWithFullDigest("", "");
        WardenTask.decodedStrings[0x2] = xorDecode("", "");
    }

    private static boolean notEquals(final int n, final int n2) {
        return n != n2;
    }

    private static boolean equalsInt(final int n, final int n2) {
        return n == n2;
    }

    private static boolean lessThan(final int n, final int n2) {
        return n < n2;
    }

    private static boolean isNonZero(final int n) {
        return n != 0;
    }

    @Override
    public boolean isBossTargeted() {
        // Being in region 14672 is enough to return true; otherwise the varp value decides.
        if (isNonZero(isInMapRegion(WardenTask.constants[1]) ? 1 : 0)) {
            return WardenTask.constants[2] != 0;
        }
        final int wardenId = this.getVarpValue();
        // True when the varp value equals any of 11761, 11762, 11763 or 11764 (indices 3 to 6);
        // otherwise false.
        return ((!notEquals(wardenId, WardenTask.constants[3]) || !notEquals(wardenId, WardenTask.constants[4]) || !notEquals(wardenId, WardenTask.constants[5]) || equalsInt(wardenId, WardenTask.constants[6])) ? WardenTask.constants[2] : WardenTask.constants[7]) != 0;
    }

    private static String decryptDes(final String s, final String s2) {
        try {
            // constants[19] is 8, so the digest is cut to a DES-sized key; constants[11], which is
            // 2, selects decrypt mode.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), WardenTask.constants[19]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(WardenTask.constants[11], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Same as decryptDes, but keyed with the whole digest
    private static String decryptWithFullDigest(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(WardenTask.constants[11], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same cycling XOR as in AttackP1Warden: the character at position i is XORed with key
     * character i % key length, after Base64 decoding.
     */
    private static String xorDecode(String s, final String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = WardenTask.constants[7];
        final char[] chars = s.toCharArray();
        final int length = chars.length;
        int i = WardenTask.constants[7];
        while (lessThan(i, length)) {
            final char c = chars[i];
            sb.append((char)(c ^ charArray[n % charArray.length]));
            "".length();
            ++n;
            ++i;
            "".length();
            if ((0xb0 ^ 0xb4) <= 0) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    static {
        // Constants must come first because initStrings sizes its array from constants[13] and the
        // decoders index into constants. The two static finals are assigned last, from indices 1
        // and 0, and this block is the only place they can be set.
        initConstants();
        initStrings();
        timeout = WardenTask.constants[1];
        priority = WardenTask.constants[0];
    }
}
