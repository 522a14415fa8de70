/*
 * Decides whether the sun keris special-attack task should run for the current tick, using the
 * nearest NPC, the config, boss phase and animation, a varp value, special energy, health and
 * inventory contents. Each early exit returns the same flag, derived from the first entry of a
 * static int table. Otherwise the plugin's page index is set, compared against current health, and
 * may reset the plugin before the decision passes to manageRestoration. A static initializer fills
 * the int table first and then a string table whose single entry is decrypted at class load.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Using sun keris special", priority = 1500)
public class SpecialAttackTask extends ToaTask {

    private final SquireRennoVel toaPlugin;
    private final ItemCounter taskState;
@Inject
protected TOAConfig config;
    @Override
    public boolean run() {

        NPC npc = toaPlugin.getNearestNpc();

        // The null check must come before getName is read, and all three conditions must hold: the
        // NPC name contains the first decoded string and the dehydration setting is on.
        if (notNull(npc) && nonZero(npc.getName().contains(strings[constants[0]]) ? 1 : 0) && nonZero(config.dehydration() ? 1 : 0))
            return constants[0] != 0;

        if (nonZero(isInPhase() ? 1 : 0) && zero(isBossAnimating() ? 1 : 0)) {

            // All three thresholds come from the constant table: the varp value at least
            // constants[1], special energy below constants[2] and health above constants[3].
            if (atLeast(getVarpValue(), constants[1])
                    && less(Combat.getSpecEnergy(), constants[2])
                && greater(Combat.getCurrentHealth(), constants[3])) {
                return constants[0] != 0;
            } else if (equal(getVarpValue(), constants[4])) {
                return constants[0] != 0;
            } else if(notEqual(getVarpValue(), constants[4]) && nonZero(Inventory.contains(item -> ItemGroup.AMBROSIA.contains(item.getId())) ? 1 : 0)) {
                return constants[0] != 0;
            }

            // Reached only when none of the three exits fired; the page index set here is compared
            // against current health below.
            toaPlugin.setPageIndex(constants[5]);
        }
        if (nonZero(isBossAnimating() ? 1 : 0)) {
            // This assignment and the one in the phase block never both happen in one call,
            // because that block requires the boss not to be animating.
            toaPlugin.setPageIndex(constants[6]);
        }
        // The page index serves as a health threshold: health above it resets the plugin and
        // exits.
        if (greater(Combat.getCurrentHealth(), toaPlugin.getPageIndex())) {
            toaPlugin.reset();
            return constants[0] != 0;
        }

        return manageRestoration();
    }

    @Inject
    protected SpecialAttackTask(Client client, SquireRennoVel plugin, ItemCounter taskState) {
        super(client);
        this.toaPlugin = plugin;
        this.taskState = taskState;
    }

    /**
     * Index 0 indexes the strings, index 7 sizes the string table and index 8 is passed to the
     * cipher as its mode.
     */
    private static int[] constants;
    private static String[] strings;
    private static boolean nonZero(int v) { return v != 0; }
    private static boolean zero(int v) { return v == 0; }
    private static boolean notNull(Object o) { return o != null; }
    private static boolean equal(int a, int b) { return a == b; }
    private static boolean notEqual(int a, int b) { return a != b; }
    private static boolean atLeast(int a, int b) { return a >= b; }
    private static boolean less(int a, int b) { return a < b; }
    private static boolean greater(int a, int b) { return a > b; }

    static {
        // The order matters, because initStrings reads constants[7] and constants[0].
        initConstants();
        initStrings();
    }

    private static void initConstants() { constants = new int[9]; constants[0] = (132 + 45 - 27 + 59 ^ 37 + 57 - 41 + 83) & (0x3c ^ 0x69 ^ (0x5b ^ 0x57) ^ -" ".length()); constants[1] = ~0x1200 & 0x3fe9; constants[2] = 0xda ^ 0xbe; constants[3] = 51 + 33 - 5 + 145 ^ 140 + 131 - 206 + 130; constants[4] = ~0x4215 & 0x6fbf; constants[5] = 0x1d ^ 7 ^ 0x83 ^ 0xb7; constants[6] = 0x14 ^ 7 ^ 0x19 ^ 0x11; constants[7] = " ".length(); constants[8] = "  ".length(); }
    private static void initStrings() { strings = new String[constants[7]]; strings[constants[0]] = decrypt("AVooyOdEoLo=", "ssgZN"); }

    // Decodes a Base64 Blowfish ciphertext with a key taken from the MD5 of the given string
    private static String decrypt(String encrypted, String key) {

        try {

            // MD5 gives a 16-byte digest, which is used directly as the Blowfish key.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest
                .getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(constants[8], secretKey);

            return new String(cipher.doFinal(Base64.getDecoder()
                .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

        } catch (Exception e) {
            // On any failure the trace is printed and null is returned, so the strings entry is
            // left null.
            e.printStackTrace();
        }

        return null;
    }
}
