package toa.tasks;

import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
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
public class DecantTask extends AbstractToaTask {

    // string table, decrypted once at class initialisation
    private static String[] labels;

    private static int[] constants;

    static {
        initConstants();
        initLabels();
    }

    private static boolean notSame(Object o1, Object o2) {
        return o1 != o2;
    }

    private static String decryptWithHash(String hash, String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] hashedKey = digest.digest(str.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec key = new SecretKeySpec(hashedKey, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] encrypted = Base64.getDecoder().decode(hash.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isLessOrEqual(int n, int n2) {
        return n <= n2;
    }
    private static boolean isZero(int n) {
        return n == 0;
    }
    private static void initLabels() {
        labels = new String[constants[8]];
        labels[constants[1]] = decryptDes("", "");
        labels[constants[0]] = decryptWithHash("", "");
        labels[constants[2]] = decryptDes("", "");
        labels[constants[3]] = decryptDes("", "");
        labels[constants[4]] = decryptWithHash("", "");
        labels[constants[5]] = decryptWithHash("", "");
        labels[constants[6]] = decryptDes("", "");
        labels[constants[7]] = decryptDes("", "");
    }
    private static boolean isNull(Object o) {
        return o == null;
    }
    private static String decryptDes(String hash, String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] hashedKey = digest.digest(str.getBytes(StandardCharsets.UTF_8));
            hashedKey = Arrays.copyOf(hashedKey, constants[8]);
            SecretKeySpec key = new SecretKeySpec(hashedKey, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] encrypted = Base64.getDecoder().decode(hash.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    private static void initConstants() {
        constants = new int[9];
        constants[0] = " ".length();
        constants[1] = (0x46 ^ 0x56) & ~(0x32 ^ 0x22);
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 0x7F ^ 0x25 ^ (0xE8 ^ 0xB6);
        constants[5] = 0x27 ^ 0x22;
        constants[6] = 0x49 ^ 0x4F;
        constants[7] = (0x99 ^ 0x9E);
        constants[8] = 0x27 ^ 0x31 ^ (0x57 ^ 0x49);
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private boolean useItemsNamed(String itemName) {
        List<Item> items = net.unethicalite.api.items.Inventory.getAll(it -> {
            int n;
            if (isNull(ItemGroup.forItemId(it.getId())) && isNonZero(it.getName().contains(itemName) ? 1 : 0) && isZero(it.getName().contains(labels[constants[4]]) ? 1 : 0)) {
                n = constants[0];
                "".length();
                if (-"  ".length() >= 0) return ((2 ^ 0x46 ^ (0x2d ^ 0x37)) & (47 + 158 - 134 + 170 ^ 115 + 18 - 91 + 133 ^ -" ".length()) & 1) != 0;
            } else {
                n = constants[1];
            }
            return (n & 1) != 0;
        });
        if (isLessOrEqual(items.size(), constants[0])) {
            return constants[1] != 0;
        }
        Item to = items.stream().min(Comparator.comparingInt(it -> parseQuantity(it.getName()))).orElse(null);
        Item from = items.stream().filter(it -> {
            int n;
            if (notSame(it, to)) {
                n = constants[0];
                "".length();
                if (" ".length() <= -" ".length()) return ((0x73 ^ 0x78) & ~(0xb5 ^ 0xbe) & 1) != 0;
            } else {
                n = constants[1];
            }
            return (n & 1) != 0;
        }).max(Comparator.comparingInt(it -> parseQuantity(it.getName()))).orElse(null);
        if (isNull(from)) {
            return constants[1] != 0;
        }
        to.useOn(from);
        return constants[0] != 0;
    }


    private int parseQuantity(String str) {
        return Integer.parseInt(str.split(labels[constants[2]])[constants[0]].split(labels[constants[3]])[constants[1]]);
    }

    @Inject
    protected DecantTask(Client client) {
        super(client);
    }

    @Override
    public boolean run() {
        Item targetItem = net.unethicalite.api.items.Inventory.getFirst(labels[constants[1]]);
        if (isNotNull(targetItem)) {
            targetItem.interact(labels[constants[0]]);
            return constants[0] != 0;
        }
        Set<String> potionNames = net.unethicalite.api.items.Inventory.getAll(i -> i.getName().contains(labels[constants[7]])).stream().filter(i -> i.hasAction(labels[constants[6]])).map((i) -> i.getName().split(labels[constants[5]])[constants[1]].trim()).collect(Collectors.toSet());
        Iterator<String> iterator = potionNames.iterator();
        while (isNonZero(iterator.hasNext() ? 1 : 0)) {
            String potionName = iterator.next();
            if (isNonZero(useItemsNamed(potionName) ? 1 : 0)) {
                return constants[0] != 0;
            }
            "".length();
            if (null != null) {
                return ((0x6f ^ 0x5d ^ (0x1a ^ 7)) & (172 + 191 - 280 + 151 ^ 0 + 176 - 157 + 178 ^ -" ".length())) != 0;
            }
        }
        return constants[1] != 0;
    }
}
