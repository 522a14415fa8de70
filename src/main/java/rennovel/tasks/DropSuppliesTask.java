package rennovel.tasks;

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
import net.runelite.api.Skill;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.game.Skills;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.widgets.Prayers;

@TaskDesc(name = "Dropping unnecessary supplies", priority = 10)
public class DropSuppliesTask extends BaseTOATask {
    private static int[] constants;
    private static String[] strings;

    static {
        constants = new int[9];
        constants[0] = (0x51 ^ 6 ^ (0xd ^ 0x7a)) & (0x76 ^ 0x57 ^ " ".length() ^ -" ".length());
        constants[1] = "  ".length();
        constants[2] = " ".length();
        constants[3] = "   ".length();
        constants[4] = 0x33 ^ 0x37;
        constants[5] = 0x61 ^ 0x59 ^ (0x72 ^ 0x4f);
        constants[6] = 0xd4 ^ 0xba ^ (0xab ^ 0xc3);
        constants[7] = 0x1a ^ 0x42 ^ (0xe6 ^ 0xb9);
        constants[8] = 0x2f ^ 0x27;

        strings = new String[constants[8]];
        strings[constants[0]] = decryptDes16("", "");
        strings[constants[2]] = decryptDes16("", "");
        strings[constants[1]] = decryptDes16("", "");
        strings[constants[3]] = decodeXor("", "");
        strings[constants[4]] = decrypt("", "");
        strings[constants[5]] = decodeXor("", "");
        strings[constants[6]] = decrypt("", "");
        strings[constants[7]] = decryptDes16("", "");
    }

    private final TaskSettings state;

    @Inject
    protected DropSuppliesTask(Client client, TaskSettings state) {
        super(client);
        this.state = state;
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    private static boolean isNotPositive(int n) {
        return n <= 0;
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static boolean isGreater(int n, int n2) {
        return n > n2;
    }

    // Decodes a Base64 string and XORs it with the characters of the key.
    private static String decodeXor(String s, String s1) {
        s = new String(Base64.getDecoder().decode(s.getBytes(
                StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s1.toCharArray();
        int n = " ".length() & (" ".length() ^ -1);
        final char[] charArray2 = s.toCharArray();
        final int length = charArray2.length;
        int i = constants[0];
        while (isLess(i, length)) {
            final char c = charArray2[i];
            sb.append((char) (c ^ charArray[n % charArray.length]));
            "".length();
            ++n;
            ++i;
            "".length();
            if ((0x3d ^ 0x75 ^ (0x4a ^ 6)) <= -" ".length()) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    private static boolean isPositive(int n) {
        return (n > 0);
    }

    public boolean run() {
        if (!isNonZero(isOutsideRegions() ? 1 : 0) || isNotPositive(getSpecialVarp())) {
            return constants[0] != 0;
        }
        if (isGreater(Inventory.getFreeSlots(), constants[1])) {
            return constants[0] != 0;
        }
        if (isNonZero(Inventory.contains(item -> item.getName().toLowerCase().contains(strings[constants[7]])) ? 1 : 0)) {
            Inventory.getFirst(item -> item.getName().toLowerCase().contains(strings[constants[6]])).interact(
                    strings[constants[0]]);
            return constants[2] != 0;
        }
        final PotionBoost[] values = PotionBoost.values();
        final int length = values.length;
        int i = constants[0];
        while (isLess(i, length)) {
            final PotionBoost potionBoost = values[i];
            final Item first = Inventory.getFirst(item -> item.getName().toLowerCase().contains(potionBoost.getName().toLowerCase()));
            if (isNotNull(first)) {
                first.interact(strings[constants[2]]);
                return constants[2] != 0;
            }
            ++i;
            "".length();
            if ((0x89 ^ 0x8c) == 0) {
                return ((0x10 ^ 0x38) & ~(0x20 ^ 8) & 1) != 0;
            }
        }
        final Item first2 = Inventory.getFirst(item -> ToaItem.TEARS_OF_ELIDINIS.matchesId(item.getId()));
        if (isPositive(state.getItemCounts().getOrDefault(ToaItem.AMBROSIA,
                constants[0])) && isNotNull(first2) && isNonZero(isNpcAnimating() ? 1 : 0) && isZero(Inventory.contains(item -> ToaItem.AMBROSIA.matchesId(item.getId())) ? 1 : 0)) {
            first2.interact(isLess(Prayers.getPoints(), Skills.getLevel(Skill.PRAYER)) ? strings[constants[1]] : strings[constants[3]]);
            sleep(constants[4]);
            return constants[2] != 0;
        }
        final Item first3 = Inventory.getFirst(item -> ToaItem.NECTAR.matchesId(item.getId()));
        if (isPositive(state.getItemCounts().getOrDefault(ToaItem.AMBROSIA,
                constants[0])) && isNonZero(isNpcAnimating() ? 1 : 0) && isZero(Inventory.contains(item -> ToaItem.AMBROSIA.matchesId(item.getId())) ? 1 : 0)) {
            if (isNull(first3)) {
                return constants[0] != 0;
            }
            first3.interact(isPositive(Combat.getMissingHealth()) ? strings[constants[4]] : strings[constants[5]]);
            sleep(constants[4]);
            return constants[2] != 0;
        } else {
            return constants[0] != 0;
        }
    }

    // Decrypts a Base64 string with DES, using the first bytes of the key digest.
    private static String decryptDes16(String s, String s1) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s1.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[1], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        }
    }

    // Decrypts a Base64 string with a key derived from the digest of the second argument.
    private static String decrypt(String s, String s1) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s1.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[1], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        }
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    private static boolean isLess(int n, int n2) {
        return n < n2;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }
}
