/*
 * Decants potions, one inventory action per run. A run first performs strings[1] on a carried item
 * named strings[0], if there is one. Otherwise it gathers the distinct base names of carried
 * potions and tries each name until one pair can be combined. Combining uses the lowest-dose
 * potion on the highest-dose other potion of the same name, with the dose read from the item name.
 * The lookup tables are filled at class load, and a run that finds nothing to do returns false.
 */
package rennovel.tasks;

import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Decanting potions", priority = 1000, blocking = true)
public class DecantPotionTask extends BaseTOATask {

    @Inject
    protected DecantPotionTask(final Client client) {
        super(client);
    }

    /**
     * Uses the lowest-dose potion of the given name on the highest-dose
     * other potion of that name.
     *
     * @param name  the name of the potion to combine.
     *
     * @return true if an item was used, false otherwise.
     */
    private boolean combinePotionDoses(final String name) {
        final List<Item> potions = Inventory.getAll(item -> {
            // Excludes items that ToaSupply recognises and names containing strings[4]; what is
            // left must contain the base name.
            return ToaSupply.find(item.getId()) == null &&
                    item.getName().contains(name) &&
                    !item.getName().contains(strings[4]);
        });

        // Fewer than two matching potions leaves nothing to combine.
        if (potions.size() <= 1) {
            return false;
        }

        // For doses 1, 3 and 4, the potion with 1 dose is the one used.
        final Item lesserPotion = potions.stream()
                .min(Comparator.comparingInt(item ->
                        this.parseDoses(item.getName())))
                .orElse(null);

        // The max is taken over the other Item objects only (compared by reference), so with doses
        // 1, 3 and 4 the 1-dose potion goes onto the 4-dose one. Equal doses still combine.
        final Item greaterPotion = potions.stream()
                .filter(item ->
                        isNotSame(item, lesserPotion))
                .max(Comparator.comparingInt(item ->
                        this.parseDoses(item.getName())))
                .orElse(null);

        // Guards the case where no other potion is left after the reference filter.
        if (greaterPotion == null) {
            return false;
        }

        lesserPotion.useOn(greaterPotion);
        return true;
    }

    /**
     * Extracts the dose number from a potion name.
     *
     * @param name  the potion name to parse.
     *
     * @return parsed dose number.
     */
    private int parseDoses(final String name) {
        // Takes the text after the first strings[2] and before the next strings[3] and parses it
        // as an int. A name without those separators throws an index or number-format exception
        // out of the comparator.
        return Integer.parseInt(name.split(strings[2])[1].split(strings[3])[0]);
    }

    /**
     * Runs one step of the task.
     *
     * @return true if an item was interacted with, false otherwise.
     */
    @Override public boolean run() {
        /* First, interact with the matching item if one is carried. */
        final Item namedItem =
                Inventory.getFirst(
                        strings[0]);

        if (namedItem != null) {
            namedItem.interact(strings[1]);
            return true;
        }

        // Items must contain strings[7] and offer action strings[6]. Each name is cut before
        // strings[5] and trimmed, so potions with different doses collapse to one base name.
        final Set<String> potionNames = Inventory.getAll(item ->
                        item.getName().contains(strings[7]))
                .stream()
                .filter(item ->
                        item.hasAction(strings[6]))
                .map(item ->
                        item.getName().split(strings[5])[0].trim())
                .collect(Collectors.toSet());

        /* Decant the first potion that can be combined */
        for (final String n : potionNames) {
            if (this.combinePotionDoses(n)) {
                return true;
            }
        }

        return false;
    }

    /**
     * initConstants must run before initStrings, because the array sizes, string indices and
     * cipher mode are read from this table.
     */
    private static int[] constants;
    private static String[] strings;

    static {
        initConstants();
        initStrings();
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key character at the
     * same position modulo the key length, starting at constants[1], which is 0.
     */
    private static String decodeXor(final String input, final String key) {
        final String result = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder resultDecrypted = new StringBuilder();
        final char[] keys = key.toCharArray();
        int index, charKey;
        for (index = constants[1],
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
     * Uses the message digest of s2 as the secret key and decrypts the Base64-decoded input in
     * mode constants[2] (2, Cipher.DECRYPT_MODE). Any exception prints its stack trace and yields
     * null.
     */
    private static String decryptDigestKey(final String s, final String s2) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher;
            (cipher = Cipher.getInstance("")).init(constants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Compares by reference, so two potions with equal names and doses still count as different.
     */
    private static boolean isNotSame(final Object o, final Object o2) {
        return o != o2;
    }

    /**
     * Cuts the digest to constants[8] (8) bytes to form a DES key, then decrypts the
     * Base64-decoded input; a failure prints the stack trace and returns null.
     */
    private static String decryptDesTruncated(final String s, final String str) {
        try {
            final SecretKeySpec desKey = new SecretKeySpec(Arrays.copyOf(
                    MessageDigest.getInstance("").digest(str.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            final Cipher cipher;
            (cipher = Cipher.getInstance("DES")).init(constants[2], desKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        (constants = new int[9])[0] = 1;
        constants[1] = 0;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 7;
        constants[8] = 8;
    }

    private static void initStrings() {
        (strings = new String[constants[8]])[constants[1]] = decryptDigestKey("", "");
        strings[constants[0]] = decryptDesTruncated("", "");
        strings[constants[2]] = decryptDigestKey("", "");
        strings[constants[3]] = decodeXor("", "");
        strings[constants[4]] = decryptDesTruncated("", "");
        strings[constants[5]] = decryptDigestKey("", "");
        strings[constants[6]] = decryptDesTruncated("", "");
        strings[constants[7]] = decryptDigestKey("", "");
    }
}
