/*
 * Claims supplies from an option interface, once per visit to the task's region. Each run needs
 * the NPC named by strings[0] to be nearby, and the task must not yet have finished on this visit.
 * If the interface is shown, the run picks its first or third option and passes the widget two
 * children earlier to the potion tracker. If it is not shown, the run interacts with the NPC to
 * open it. A full inventory instead leads to a gear check or to clearing space. The done flag
 * carries state between runs and is cleared only when the player is outside the region; the static
 * block fills the lookup tables at class load.
 */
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
import net.runelite.api.Item;
import net.runelite.api.NPC;
import net.runelite.api.widgets.Widget;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.widgets.Widgets;

@TaskDesc(name = "Claiming supplies", priority = 50, blocking = true)
public class ClaimSupplyTask extends BaseTOATask {

    /**
     * Widget group of the option interface.
     */
    private static final int widgetGroupId = 777;

    /**
     * Child ids of the options within that group.
     */
    private static final int[] widgetIds = new int[] {
            6, 9, 12
    };

    /**
     * Filled once at class load; initConstants must run before initStrings, because the decoders
     * and the string indices read this table.
     */
    private static int[] constants;
    private static String[] strings;

    static {
        initConstants();
        initStrings();
    }

    private final TargetTracker worldHelper;
    private final ItemCountTracker potionTracker;

    /**
     * Persists across run calls on the same instance, so a claim happens at most once until the
     * player leaves the region.
     */
    private boolean done = false;

    @Inject
    protected TOAConfig config;

    @Inject
    protected TaskContext gearHelper;

    @Inject
    protected ClaimSupplyTask(
            final Client client,
            final TargetTracker worldHelper,
            final ItemCountTracker potionTracker) {
        super(client);

        this.worldHelper = worldHelper;
        this.potionTracker = potionTracker;
    }

    /**
     * Runs one step of the task.
     *
     * @return whether this step was handled by the task.
     */
    @Override public boolean run() {
        /* Reset and stop when outside the region this task runs in. */
        final boolean inSpecialRegion =
                this.isInSpecialRegion();

        if (!inSpecialRegion) {
            // Clearing the flag here lets the claim happen again on the next visit.
            this.done = false;

            return false;
        }

        /* Make sure the target NPC is somewhere nearby. */
        final NPC nearestNpc = NPCs.getNearest(strings[0]);

        if (isNull(nearestNpc)) {
            return false;
        }

        /* ... And that we haven't already done this task. */
        if (this.done) {
            return false;
        }

        /*
         * With a full inventory nothing is claimed: either the melee gear
         * check passes, an item is interacted with, or the base task helps.
         */
        if (Inventory.isFull()) {
            // A passing gear check ends the step as handled without touching any item.
            if (this.gearHelper.hasGear(this.gearHelper.resolveGear(this.config.meleeGearAkkha()))) {
                return true;
            }

            // Picks the first carried item that offers the action in strings[4], then performs
            // strings[1] on it.
            final Item actionItem = Inventory.getFirst(item -> {
                final String wantedAction = strings[4];
                return item.hasAction(action -> wantedAction.equals(action));
            });

            if (actionItem != null) {
                actionItem.interact(strings[1]);
            }
            else {
                // With nothing matching that action, clearing space falls to the base task's
                // helper.
                useCheapestItem();
            }

            return true;
        }

        // The tracker's counts record adrenaline from an earlier claim; the inventory check below
        // covers adrenaline already carried.
        final boolean hasAdrenaline =
                this.potionTracker.getItemCounts().containsKey(
                        ToaSupply.LIQUID_ADRENALINE);

        /*
         * Adrenaline counts as present when it is tracked or carried;
         * without it the last option is chosen.
         */
        boolean useLastOption =
                !hasAdrenaline
                && !Inventory.contains(item ->
                    ToaSupply.LIQUID_ADRENALINE.matches(item.getId()));

        /* The dehydration setting always picks the last option. */
        if (this.config.dehydration()) {
            useLastOption = true;
        }

        final Widget groupBaseWidget =
                Widgets.get(widgetGroupId, widgetIds[0]);

        // Visibility of the first option stands in for the whole interface being open.
        if (Widgets.isVisible(groupBaseWidget)) {
            final int index;

            if (!useLastOption) {
                // Adrenaline present and dehydration off selects child 6; otherwise child 12 is
                // used.
                index = widgetIds[0];
            }
            else {
                index = widgetIds[2];
            }

            final Widget widget =
                    Widgets.get(widgetGroupId, index);

            widget.interact(strings[2]);
            /* The tracker gets the widget two children before the chosen option. */
            this.potionTracker.countInventory(Widgets.get(widgetGroupId, index - 2));
            // Returning true here also marks the claim complete, so later runs in the region
            // return false at the done check.
            this.done = true;
            return this.done;
        }

        // With the interface closed, interacting with the NPC opens it so that a later run can
        // choose the option.
        nearestNpc.interact(strings[3]);
        return true;
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key character at the
     * same position, wrapping around the key. For example, with a 3-character key the character at
     * index 4 uses key[1].
     */
    private static String decodeXor(final String input, final String key) {
        final String result = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder resultDecrypted = new StringBuilder();
        final char[] keys = key.toCharArray();
        // Both counters start at constants[0], which is 0, and advance together.
        int index, charKey;
        for (index = constants[0],
             charKey = index; isLessThan(index, result.toCharArray().length); charKey++,
             index++) {
            resultDecrypted.append((char) (result.charAt(index) ^ keys[charKey % keys.length]));
        }
        return String.valueOf(resultDecrypted);
    }

    private static boolean isLessThan(final int n, final int n2) {
        return n < n2;
    }

    /**
     * Hashes the key string with MessageDigest and uses the digest bytes as the secret key. It
     * then Base64-decodes the input, decrypts it and returns the result as UTF-8 text; any
     * exception prints its stack trace and yields null.
     */
    private static String decryptDigestKey(final String s, final String s2) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher;
            (cipher = Cipher.getInstance("")).init(constants[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        (constants = new int[11])[0] = 0;
        constants[1] = 1;
        constants[2] = 777;
        constants[3] = 2;
        constants[4] = 3;
        constants[5] = 4;
        constants[6] = 6;
        constants[7] = 9;
        constants[8] = 12;
        constants[9] = 5;
        constants[10] = 8;
    }

    private static void initStrings() {
        (strings = new String[constants[9]])[constants[0]] = decodeXor("", "");
        strings[constants[1]] = decryptDesTruncated("", "");
        strings[constants[3]] = decodeXor("", "");
        strings[constants[4]] = decodeXor("", "");
        strings[constants[5]] = decryptDigestKey("", "");
    }

    /**
     * Like decryptDigestKey, but it cuts the digest to constants[10] (8) bytes, the key length DES
     * takes, and decrypts with DES; a failure prints the stack trace and returns null.
     */
    private static String decryptDesTruncated(final String s, final String str) {
        try {
            final SecretKeySpec desKey = new SecretKeySpec(Arrays.copyOf(
                    MessageDigest.getInstance("").digest(str.getBytes(StandardCharsets.UTF_8)), constants[10]), "DES");
            final Cipher cipher;
            (cipher = Cipher.getInstance("DES")).init(constants[3], desKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
