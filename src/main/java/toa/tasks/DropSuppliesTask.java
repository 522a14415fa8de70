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
import net.runelite.api.Skill;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.game.Skills;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.widgets.Prayers;

@TaskDesc(name = "Dropping unnecessary supplies", priority = 10)
public class DropSuppliesTask extends ToaBaseTask {

    @Inject
    protected DropSuppliesTask(Client client) {
        super(client);
    }

    public boolean run() {
        if (isInLobbyRegion() && getVarpValue() > 0) {
            // Only act when the inventory is nearly full.
            if (Inventory.getFreeSlots() > constants[1]) return false;

            // Interact with the first item whose name matches the configured text
            if (Inventory.contains(item -> item.getName().toLowerCase().contains(strings[constants[7]]))) {
                Item matchingItem = Inventory.getFirst(item -> item.getName().toLowerCase().contains(strings[constants[6]]));
                matchingItem.interact(strings[constants[0]]);
                return true;
            }

            // Interact with the first carried supply item.
            for (SupplyItem item : SupplyItem.values()) {
                Item invItem = Inventory.getFirst(item2 -> item2.getName().toLowerCase().contains(item.getNamePrefix().toLowerCase()));
                if (nonNull(invItem)) {
                    invItem.interact(strings[constants[2]]);
                    return true;
                }
            }

            // Use tears when ambrosia is expected but none is carried
            Item tearsItem = Inventory.getFirst(item -> ItemId.TEARS_OF_ELIDINIS.matches(item.getId()));
            if (lootTracker.getItemCounts().getOrDefault(ItemId.AMBROSIA, constants[0]) > 0 && nonNull(tearsItem) && isNpcAnimating()
                && !Inventory.contains(item -> ItemId.AMBROSIA.matches(item.getId()))) {
                tearsItem.interact(Prayers.getPoints() < Skills.getLevel(Skill.PRAYER) ? strings[constants[1]] : strings[constants[3]]);
                sleep(constants[4]);
                return true;
            }

            // Stop unless ambrosia is expected, the check passes and none is carried.
            Item nectarItem = Inventory.getFirst(item -> ItemId.NECTAR.matches(item.getId()));
            if (lootTracker.getItemCounts().getOrDefault(ItemId.AMBROSIA, constants[0]) <= 0 || !isNpcAnimating()
                || Inventory.contains(item -> ItemId.AMBROSIA.matches(item.getId()))) return false;

            if (isNull(nectarItem)) return constants[0] != 0;

            // Pick the nectar action depending on whether health is missing
            nectarItem.interact(Combat.getMissingHealth() > 0 ? strings[constants[4]] : strings[constants[5]]);
            sleep(constants[4]);
            return true;
        }

        return false;
    }

    private static int[] constants;
    private static String[] strings;

    static {
        initIntConstants();
        initStrings();
    }

    private static void initIntConstants() {
        constants = new int[9];
        constants[0] = "  ".length() & ("  ".length() ^ -" ".length());
        constants[1] = "  ".length();
        constants[2] = " ".length();
        constants[3] = "   ".length();
        constants[4] = 0x57 ^ 0x53;
        constants[5] = 0x1F ^ 0x1A;
        constants[6] = 0x69 ^ 0x6F;
        constants[7] = 0xBA ^ 0xBD;
        constants[8] = 152 + 76 - 76 + 4 ^ 139 + 143 - 253 + 119;
    }

    private static void initStrings() {
        (strings = new String[constants[8]])[constants[0]] = xorDecode("", "");
        strings[constants[2]] = desDecryptDefault("", "");
        strings[constants[1]] = desDecrypt("", "");
        strings[constants[3]] = desDecryptDefault("", "");
        strings[constants[4]] = xorDecode("", "");
        strings[constants[5]] = desDecryptDefault("", "");
        strings[constants[6]] = desDecryptDefault("", "");
        strings[constants[7]] = desDecryptDefault("", "");
    }

    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyPos = constants[0];
        final char[] chars;
        int length = (chars = encoded.toCharArray()).length, j = constants[0];
        while (j < length) {
            final char c = chars[j];
            sb.append((char)(c ^ keyChars[keyPos % keyChars.length]));
            "".length();
            ++keyPos;
            ++j;
            "".length();
            if (-" ".length() == "   ".length()) return null;
        }
        return String.valueOf(sb);
    }

    private static String desDecryptDefault(String encrypted, String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[1], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String desDecrypt(String encrypted, String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[1], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean nonNull(final Object o) {
        return o != null;
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }
}
