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
    private final LootTracker taskContext;

    @Inject
    protected DropSuppliesTask(Client client, LootTracker taskContext) {
        super(client);
        this.taskContext = taskContext;
    }

    public boolean run() {
        if (isInLobbyRegion() && getVarpValue() > 0) {
            // Only act when the inventory is nearly full.
            if (Inventory.getFreeSlots() > _I[1]) return false;

            // Interact with the first item whose name matches the configured text
            if (Inventory.contains(item -> item.getName().toLowerCase().contains(_S[_I[7]]))) {
                Item matchingItem = Inventory.getFirst(item -> item.getName().toLowerCase().contains(_S[_I[6]]));
                matchingItem.interact(_S[_I[0]]);
                return true;
            }

            // Interact with the first carried supply item.
            for (SupplyItem item : SupplyItem.values()) {
                Item invItem = Inventory.getFirst(item2 -> item2.getName().toLowerCase().contains(item.getNamePrefix().toLowerCase()));
                if (nonNull(invItem)) {
                    invItem.interact(_S[_I[2]]);
                    return true;
                }
            }

            // Use tears when ambrosia is expected but none is carried
            Item tearsItem = Inventory.getFirst(item -> ItemId.TEARS_OF_ELIDINIS.matches(item.getId()));
            if (taskContext.getItemCounts().getOrDefault(ItemId.AMBROSIA, _I[0]) > 0 && nonNull(tearsItem) && isNpcAnimating()
                && !Inventory.contains(item -> ItemId.AMBROSIA.matches(item.getId()))) {
                tearsItem.interact(Prayers.getPoints() < Skills.getLevel(Skill.PRAYER) ? _S[_I[1]] : _S[_I[3]]);
                sleep(_I[4]);
                return true;
            }

            // Stop unless ambrosia is expected, the check passes and none is carried.
            Item nectarItem = Inventory.getFirst(item -> ItemId.NECTAR.matches(item.getId()));
            if (taskContext.getItemCounts().getOrDefault(ItemId.AMBROSIA, _I[0]) <= 0 || !isNpcAnimating()
                || Inventory.contains(item -> ItemId.AMBROSIA.matches(item.getId()))) return false;

            if (isNull(nectarItem)) return _I[0] != 0;

            // Pick the nectar action depending on whether health is missing
            nectarItem.interact(Combat.getMissingHealth() > 0 ? _S[_I[4]] : _S[_I[5]]);
            sleep(_I[4]);
            return true;
        }

        return false;
    }

    private static int[] _I;
    private static String[] _S;

    static {
        initIntConstants();
        initStrings();
    }

    private static void initIntConstants() {
        _I = new int[9];
        _I[0] = "  ".length() & ("  ".length() ^ -" ".length());
        _I[1] = "  ".length();
        _I[2] = " ".length();
        _I[3] = "   ".length();
        _I[4] = 0x57 ^ 0x53;
        _I[5] = 0x1F ^ 0x1A;
        _I[6] = 0x69 ^ 0x6F;
        _I[7] = 0xBA ^ 0xBD;
        _I[8] = 152 + 76 - 76 + 4 ^ 139 + 143 - 253 + 119;
    }

    private static void initStrings() {
        (_S = new String[_I[8]])[_I[0]] = xorDecode("", "");
        _S[_I[2]] = desDecryptDefault("", "");
        _S[_I[1]] = desDecrypt("", "");
        _S[_I[3]] = desDecryptDefault("", "");
        _S[_I[4]] = xorDecode("", "");
        _S[_I[5]] = desDecryptDefault("", "");
        _S[_I[6]] = desDecryptDefault("", "");
        _S[_I[7]] = desDecryptDefault("", "");
    }

    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyPos = _I[0];
        final char[] chars;
        int length = (chars = encoded.toCharArray()).length, j = _I[0];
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
            cipher.init(_I[1], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String desDecrypt(String encrypted, String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), _I[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(_I[1], keySpec);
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
