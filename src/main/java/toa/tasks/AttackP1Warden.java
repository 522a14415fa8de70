/*
 * Attacks the first-phase warden: execute takes the nearest warden from the inherited findWarden
 * and gives up, returning false, when there is none or it lacks the expected action. Otherwise it
 * calls equipGear, pauses, and then interacts. getGearSetup picks a ranged or magic setup from the
 * config by the id of a nearby named NPC. Both static arrays are filled once at class load, after
 * WardenTask has been initialised, and both public methods index into them.
 */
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
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;

@TaskDesc(
        name = "Attacking p1 warden",
        priority = 10
)
public class AttackP1Warden extends WardenTask {

    /**
     * Three strings decoded at class load: slot 0 is the action that must be present, slot 1 the
     * action used to interact, and slot 2 the NPC name searched in getGearSetup.
     */
    private static String[] decodedStrings;
    private static int[] constants;

    static {
        // initConstants must run first, because initStrings sizes its array from constants[8] and
        // the decoders read constants[0], [3] and [9].
        initConstants();
        initStrings();
    }

    // Indices 4..7 are warden NPC ids used to pick the gear setup
    private static void initConstants() {
        (constants = new int[0xA])[0x0] = 0;
        // A one-space string has length 1, so slot 1 holds 1; it is both the true result of
        // execute and the index of the interact action.
        constants[0x1] = " ".length();
        constants[0x2] = 28;
        // A value of 2 equals Cipher.DECRYPT_MODE and is also the index of the NPC name string.
        constants[0x3] = 2;
        constants[0x4] = 11757;
        constants[0x5] = 11754;
        constants[0x6] = 11756;
        constants[0x7] = 11753;
        constants[0x8] = 3;
        // Eight bytes is the DES key length, and it is the length the digest is cut to in
        // decryptDes.
        constants[0x9] = 8;
    }

    private static void initStrings() {
        (decodedStrings = new String[constants[0x8]])[0x0] = decryptDes("", "");
        decodedStrings[0x1] = xorDecode("", "");
        decodedStrings[0x2] = xorDecode("", "");
    }

    private static boolean isZero(final int n) {
        return n == 0;
    }

    @Inject
    protected AttackP1Warden(final Client client, final PluginContext pluginContext, final TOAConfig config) {
        super(client, pluginContext, config);
    }

    /**
     * Base64-decodes s, then DES-decrypts it with the first eight bytes of the digest of s2. Any
     * exception is printed and null is returned, so a string slot can end up null.
     */
    private static String decryptDes(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), AttackP1Warden.constants[0x9]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(AttackP1Warden.constants[0x3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static boolean notEquals(final int n, final int n2) {
        return n != n2;
    }

    private static boolean lessThan(final int n, final int n2) {
        return n < n2;
    }

    /**
     * Base64-decodes s to text, then XORs each character with the key character at n % key length,
     * cycling through the key; with a 3-character key, the character at position 4 uses key
     * character 1.
     */
    private static String xorDecode(String s, final String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = AttackP1Warden.constants[0x0];
        final char[] chars = s.toCharArray();
        final int length = chars.length;
        int i = AttackP1Warden.constants[0x0];
        while (lessThan(i, length)) {
            final char c = chars[i];
            sb.append((char)(c ^ charArray[n % charArray.length]));
            "".length();
            ++n;
            ++i;
            "".length();
            if ((0x56 ^ 0x52) <= "   ".length()) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    private static boolean equalsInt(final int n, final int n2) {
        return n == n2;
    }

    /**
     * Returns false (constants[0] is 0) when nothing is done and true (constants[1] is 1) after an
     * interaction was issued.
     */
    @Override
    public boolean execute() {
        final NPC p1Warden = this.findWarden();
        if (isNull(p1Warden)) {
            return AttackP1Warden.constants[0x0] != 0;
        }
        // hasAction is turned into 1 or 0, so this branch is taken when the warden does not offer
        // the action in slot 0.
        if (isZero(p1Warden.hasAction(AttackP1Warden.decodedStrings[AttackP1Warden.constants[0x0]]) ? 1 : 0)) {
            return AttackP1Warden.constants[0x0] != 0;
        }
        this.equipGear();
        // The pause of 28 separates the gear swap from the interaction.
        Sleeper.pause(AttackP1Warden.constants[0x2]);
        p1Warden.interact(AttackP1Warden.decodedStrings[AttackP1Warden.constants[0x1]]);
        return AttackP1Warden.constants[0x1] != 0;
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        // The lookup is by the name in slot 2, not by the warden ids that findWarden uses.
        final NPC nearest = NPCs.getNearest(new String[] { AttackP1Warden.decodedStrings[AttackP1Warden.constants[0x3]] });
        if (isNull(nearest)) {
            return config.mageP2Warden();
        }
        final int id = nearest.getId();
        // Ids 11757 and 11754 get the ranged setup; every other id, including 11756 and 11753,
        // falls through to the magic setup, as does the case where no NPC is found.
        if (notEquals(id, AttackP1Warden.constants[0x4]) && !equalsInt(id, AttackP1Warden.constants[0x5])) {
            if (notEquals(id, AttackP1Warden.constants[0x6]) && !equalsInt(id, AttackP1Warden.constants[0x7])) {
                return config.mageP2Warden();
            }
            return config.mageP2Warden();
        }
        else {
            return config.rangedP2Warden();
        }
    }
}
