package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.widgets.Prayers;

@TaskDesc(name = "Withdrawing supplies", priority = 5000, blocking = true)
public class WithdrawTask extends AbstractToaTask {

    // string table, decoded once at class initialisation
    private static String[] labels;
    private final ItemTracker bank;

    private static int[] constants;

    static {
        initConstants();
        initLabels();
    }

    private static boolean isPositive(int n) {
        return n > 0;
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    private static void initConstants() {
        constants = new int[9];
        constants[0] = " ".length();
        constants[1] = (0x97 ^ 0xA7) & ~(0x6D ^ 0x5D);
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 0x53 ^ 0x57;
        constants[5] = 0x44 ^ 0x41;
        constants[6] = 0x2b ^ 0x2d;
        constants[7] = 79 + 54 - 87 + 110 ^ 115 + 149 - 211 + 102;
        constants[8] = 0xa2 ^ 0xaa;
    }

    private static String xorDecode(String hash, String str) {
        hash = new String(Base64.getDecoder().decode(hash.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keyChars = str.toCharArray();
        int keyChar = constants[1];
        char[] hashChars;
        int keyCharCount = (hashChars = hash.toCharArray()).length;
        int hashChar = constants[1];
        while (isLess(hashChar, keyCharCount)) {
            char c = hashChars[hashChar];
            decrypted.append((char) (c ^ keyChars[keyChar % keyChars.length]));
            "".length();
            ++keyChar;
            ++hashChar;
            "".length();
            if (((0x29 ^ 0x1d) & ~(0x99 ^ 0xad)) == "   ".length()) {
                return null;
            }
        }
        return String.valueOf(decrypted);
    }
    private static boolean isZero(int n) {
        return n == 0;
    }
    private static boolean isNotPositive(int n) {
        return n <= 0;
    }
    private static boolean isLess(int n, int n2) {
        return n < n2;
    }
    private static boolean isGreater(int n, int n2) {
        return n > n2;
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

    @Override
    public boolean run() {
        Item targetItem = net.unethicalite.api.items.Inventory.getFirst(labels[constants[1]]);
        if (isNull(targetItem)) {
            return constants[1] != 0;
        }
        if (isNonZero(bank.getCounts().isEmpty() ? 1 : 0)) {
            targetItem.interact(labels[constants[0]]);
            return constants[0] != 0;
        }
        if (isNonZero(withdrawPotion(ItemGroup.SMELLING_SALTS) ? 1 : 0)) {
            return constants[0] != 0;
        }
        if (isZero(isInBoostRegion() ? 1 : 0)) {
            return constants[1] != 0;
        }
        if (isNonZero(net.unethicalite.api.items.Inventory.isFull() ? 1 : 0) && isZero(net.unethicalite.api.items.Inventory.contains((i) -> ItemGroup.LIQUID_ADRENALINE.matches(i.getId())) ? 1 : 0)) {
            depositItems((i) -> {
                int n;
                if (isZero(i.getName().toLowerCase().contains(labels[constants[5]]) ? 1 : 0) && isZero(i.getName().toLowerCase().contains(labels[constants[6]]) ? 1 : 0) && !isNonZero(i.getName().toLowerCase().contains(labels[constants[7]]) ? 1 : 0)) {
                    n = constants[1];
                } else {
                    n = constants[0];
                    "".length();
                    if (-" ".length() >= 0) return ((127 + 55 - 83 + 90 ^ 124 + 22 - 49 + 74) & (11 + 20 - -75 + 35 ^ 29 + 117 - 109 + 118 ^ -" ".length()) & 1) != 0;
                }
                return (n & 1) != 0;
            });
        }
        if (isNonZero(isInBoostRegion() ? 1 : 0) && isGreater(net.unethicalite.api.items.Inventory.getFreeSlots(), constants[0]) && isNonZero(Prayers.anyActive() ? 1 : 0)) {
            targetItem.interact(labels[constants[2]]);
        }
        if (isNonZero(withdrawPotion(ItemGroup.LIQUID_ADRENALINE) ? 1 : 0)) {
            return constants[0] != 0;
        }
        if (isNonZero(withdrawPotion(ItemGroup.AMBROSIA) ? 1 : 0)) {
            return constants[0] != 0;
        }
        if (isNonZero(withdrawPotion(ItemGroup.NECTAR) ? 1 : 0)) {
            return constants[0] != 0;
        }
        if (isNonZero(withdrawPotion(ItemGroup.SILK_DRESSING) ? 1 : 0)) {
            return constants[0] != 0;
        }
        if (isNonZero(withdrawPotion(ItemGroup.TEARS_OF_ELIDINIS) ? 1 : 0)) {
            return constants[0] != 0;
        }
        return constants[1] != 0;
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

    private boolean withdrawPotion(ItemGroup group) {
        Item targetItem = net.unethicalite.api.items.Inventory.getFirst(labels[constants[3]]);
        if (isNull(targetItem)) {
            return constants[1] != 0;
        }
        if (isNotPositive((Integer) bank.getCounts().getOrDefault(group, constants[1]))) {
            return constants[1] != 0;
        }
        if (isNull(net.unethicalite.api.items.Inventory.getFirst((item) -> group.getItemIds().contains(item.getId())))) {
            if (isNonZero(net.unethicalite.api.items.Inventory.isFull() ? 1 : 0)) {
                return constants[1] != 0;
            }
            if (isPositive(getVarpValue())) {
                return constants[1] != 0;
            }
            if (isNonZero(bank.isInventoryVisible() ? 1 : 0)) {
                bank.consumeItem(group);
                return constants[0] != 0;
            }
            targetItem.interact(labels[constants[4]]);
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    @Inject
    protected WithdrawTask(Client client, ItemTracker bank) {
        super(client);
        this.bank = bank;
    }

    private static void initLabels() {
        labels = new String[constants[8]];
        labels[constants[1]] = decryptWithHash("", "");
        labels[constants[0]] = decryptDes("", "");
        labels[constants[2]] = xorDecode("", "");
        labels[constants[3]] = xorDecode("", "");
        labels[constants[4]] = xorDecode("", "");
        labels[constants[5]] = decryptDes("", "");
        labels[constants[6]] = decryptDes("", "");
        labels[constants[7]] = decryptWithHash("", "");
    }
}
