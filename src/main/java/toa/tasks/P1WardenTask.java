/*
 * Runs one attack step against the nearest NPC from the base class's id list and picks the gear
 * set for that fight. execute finds the target, checks that it offers the action in string slot 0,
 * calls prepare, calls LootChestRoom.enter with 28, and then interacts using slot 1.
 * getEquipmentSetup finds the nearest NPC named by slot 2 and maps its id to a ranged or mage
 * setup. The static block fills the integer table before the string table because the string setup
 * reads from the integer table.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;

@TaskDesc(name = "Attacking p1 warden", priority = 10)
public class P1WardenTask extends WardenTaskBase {
    /**
     * Filled by initStrings. Slots 0, 1 and 2 are the action check, the interact action and the
     * name used for the gear lookup.
     */
    private static String[] strings;
    /**
     * Index 0 yields 0 (false) and index 1 yields 1 (true). Index 3 yields 2, used as the cipher
     * mode, and index 8 yields 3, the size of the string table.
     */
    private static int[] constants;

    static {
        initConstants();
        initStrings();
    }

    private static void initConstants() {
        constants = new int[9];
        constants[0] = 0;
        constants[1] = " ".length();
        constants[2] = 28;
        constants[3] = "  ".length();
        constants[4] = 11757;
        constants[5] = 11754;
        constants[6] = 11756;
        constants[7] = 11753;
        constants[8] = "   ".length();
    }

    /**
     * Returns false without acting when no listed NPC is near or the NPC lacks the required
     * action. Returns true only after the interaction has been sent.
     */
    @Override
    public boolean execute() {
        final NPC nearestNpc = this.getNearestNpc();
        if (isNull(nearestNpc)) {
            return constants[0] != 0;
        }
        if (isZero(nearestNpc.hasAction(new String[]{strings[constants[0]]}) ? 1 : 0)) {
            return constants[0] != 0;
        }
        this.prepare();
        LootChestRoom.enter(constants[2]);
        nearestNpc.interact(strings[constants[1]]);
        return constants[1] != 0;
    }

    // Fills the string table from encrypted values
    private static void initStrings() {
        strings = new String[constants[8]];
        strings[constants[0]] = decryptString("", "");
        strings[constants[1]] = decryptString("", "");
        strings[constants[3]] = decryptString("", "");
    }

    private static boolean intsEqual2(final int left, final int right) {
        return left == right;
    }

    /**
     * Hashes the key to get the key bytes, Base64-decodes the input and runs the cipher in mode 2
     * (Cipher.DECRYPT_MODE). Any exception is printed and null is returned, which is then stored
     * in the table slot.
     */
    private static String decryptString(final String encoded, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }

    private static boolean isZero(final int value) {
        return value == 0;
    }

    // Ranged gear only for two specific NPC ids, mage gear otherwise
    @Override
    public ConfigStorageBox<EquipmentSetup> getEquipmentSetup() {
        final NPC nearest = NPCs.getNearest(new String[]{P1WardenTask.strings[P1WardenTask.constants[3]]});
        if (isNull(nearest)) {
            return GearConfig.mageP2Warden();
        }
        final int id = nearest.getId();
        // Takes the else branch only for id 11757 or 11754. Any other id, such as 11756, reaches
        // one of the inner mage returns.
        if (intsDiffer(id, 11757) && !intsEqual2(id, 11754)) {
            if (intsDiffer(id, 11756) && !intsEqual2(id, 11753)) {
                return GearConfig.mageP2Warden();
            }
            return GearConfig.mageP2Warden();
        }
        else {
            return GearConfig.rangedP2Warden();
        }
    }

    /**
     * Guice supplies these three values, and they pass unchanged to the base constructor.
     */
    @Inject
    protected P1WardenTask(final Client client, final TaskContext taskContext, final TOAConfig toaConfig) {
        super(client, taskContext, toaConfig);
    }

    private static boolean intsDiffer(final int left, final int right) {
        return left != right;
    }
}
