package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.api.NPC;
import net.runelite.api.TileItem;
import net.runelite.api.TileObject;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.TileItems;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.game.Prices;
import net.unethicalite.api.game.Vars;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Reachable;

public abstract class ToaTask extends BaseTask {
    private static final int[] npcIds = new int[]{11706, 11707};
    private static final int altObjectId = 45486;
    private static final int stationId = 45489;
    private static final int baseId = 14674;

    protected static final int bitVarId = 14440;
    protected static final int objectId = 45468;

    private static String[] strings;
    private static int[] constants;

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    private static void initConstants() {
        constants = new int[18];

        constants[0] = ~5 & 0x3957;
        constants[1] = " ".length();
        constants[2] = (0x10 ^ 0x24) & ~(0xf6 ^ 0xc2);
        constants[3] = -(~0x7200 & 0x7a4b) & (~4 & 0xb9ff);
        constants[4] = -(~0x2b0a & 0x2f5b) & (~0x4801 & 0xfdff);
        constants[5] = ~0x4796 & 0x7ffe;
        constants[6] = "  ".length();
        constants[7] = "   ".length();
        constants[8] = 0x98 ^ 0xb0 ^ (0xb0 ^ 0x9c);
        constants[9] = 0x78 ^ 0x7d;
        constants[10] = 0x27 ^ 0x21;
        constants[11] = 11 + 107 - 108 + 163 ^ 68 + 124 - 168 + 146;
        constants[12] = 0x72 ^ 0x7a;
        constants[13] = 0x44 ^ 6 ^ (0x33 ^ 0x78);
        constants[14] = ~0x4002 & 0xf19e;
        constants[15] = -(~0x6b1a & 0x7b1f) & (~1 & 0x3dbf);
        constants[16] = ~0x4204 & 0x6fbf;
        constants[17] = 0xb3 ^ 0xb9;
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    protected ToaTask(Client client, TaskContext context, TOAConfig config) {
        super(client, context, config);
    }

    @Override
    public boolean hasNearbyObject() {
        return isNotNull(TileObjects.getNearest(stationId));
    }

    @Override
    public boolean shouldSkipTask() {
        NPC npc = NPCs.getNearest(npcIds);
        TileObject object = TileObjects.getNearest(altObjectId);

        return isNotNull(npc) && isZero(npc.isDead() ? 1 : 0) && !isZero(Reachable.isInteractable(npc) ? 1 : 0)
                || isNotNull(object) && isNonZero(Reachable.isInteractable(object) ? 1 : 0);
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    @Override
    public boolean collectOrDrop() {
        TileObject obj = TileObjects.getNearest(object -> {
            int n;
            if (isEqual(object.getId(), objectId) && isNonZero(Reachable.isInteractable(object) ? 1 : 0)) {
                n = constants[1];
                "".length();
                if (" ".length() <= 0) {
                    return ((0x81 ^ 0x84) & ~(0x24 ^ 0x21) & 1) != 0;
                }
            } else {
                n = constants[2];
            }
            return (n & 1) != 0;
        });

        if (isNull(obj)) {
            return constants[2] != 0;
        }

        if (isZero(Vars.getBit(bitVarId))) {
            obj.interact(strings[constants[7]]);
            return constants[1] != 0;
        }

        // Inventory is full. Use the first item that has the wanted action
        if (isNonZero(Inventory.isFull() ? 1 : 0)) {
            Item item = Inventory.getFirst(i -> i.hasAction(strings[constants[13]]));

            if (isNotNull(item)) {
                item.interact(strings[constants[8]]);
                return constants[1] != 0;
            }

            "".length();
            if ("  ".length() > (141 + 19 - 151 + 180 ^ 30 + 30 - -70 + 55)) {
                return (((0x1f ^ 0x63 ^ (0x48 ^ 0x11)) & (0x5a ^ 0x4d ^ (0x76 ^ 0x44) ^ -" ".length())) & 1) != 0;
            }
        } else {
            // @formatter:off
            TileItem rune = (TileItem) TileItems.getAll(Reachable::isInteractable).stream()
                    .filter(i -> isZero(i.getName().equals(strings[constants[12]]) ? 1 : 0))
                    .max(Comparator.comparingInt(i -> Prices.getItemPrice(i.getId())))
                    .orElse(null);
            // @formatter:on

            if (isNotNull(rune)) {
                rune.interact(strings[constants[9]]);
                return constants[1] != 0;
            }
        }

        TileObject colletionStation = TileObjects.getNearest(strings[constants[10]]);
        if (isNotNull(colletionStation)) {
            colletionStation.interact(strings[constants[11]]);
            return constants[1] != 0;
        }

        return constants[1] != 0;
    }

    @Override
    public boolean interactNearestObject() {

        if (isNonZero(Vars.getBit(bitVarId)) && !isNonZero(Inventory.isFull() ? 1 : 0)) {
            TileObject runicAnchorChest = TileObjects.getNearest(object -> {
                int n;
                if (isEqual(object.getId(), objectId) && isNonZero(Reachable.isInteractable(object) ? 1 : 0)) {
                    n = constants[1];
                    "".length();
                    if (-" ".length() != -" ".length()) {
                        return ((0x60 ^ 0x66) & ~(0x11 ^ 0x17) & 1) != 0;
                    }
                } else {
                    n = constants[2];
                }
                return (n & 1) != 0;
            });

            if (isNull(runicAnchorChest)) {
                return constants[2] != 0;
            }

            runicAnchorChest.interact(strings[constants[6]]);
            return constants[1] != 0;
        }

        TileObject chest = TileObjects.getNearest(strings[constants[2]]);

        if (isNotNull(chest)) {
            chest.interact(strings[constants[1]]);
            return constants[1] != 0;
        }

        return constants[2] != 0;
    }

    @Override
    public int getBaseId() {
        return baseId;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getConfigBox() {
        return null;
    }

    /*
     *
     * Strings
     *
     */

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    private static String decodeXor(String string, String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyCharIndex = constants[2];
        char[] stringChars = string.toCharArray();
        int length = stringChars.length;
        int i = constants[2];
        while (isLessThan(i, length)) {
            char c = stringChars[i];
            stringBuilder.append((char) (c ^ keyChars[keyCharIndex++ % keyChars.length]));
            "".length();
            ++i;
            "".length();
            if (-(0x3a ^ 0x24 ^ (0xa4 ^ 0xbe)) >= 0) {
                return null;
            }
        }
        return String.valueOf(stringBuilder);
    }

    private static void initStrings() {
        strings = new String[constants[17]];

        strings[constants[2]] = decodeXor("", "");

        strings[constants[1]] = decryptAes("", "");

        strings[constants[6]] = decodeXor("", "");

        strings[constants[7]] = decryptDes("", "");

        strings[constants[8]] = decryptAes("", "");

        strings[constants[9]] = decodeXor("", "");

        strings[constants[10]] = decryptAes("", "");

        strings[constants[11]] = decryptAes("", "");

        strings[constants[12]] = decryptAes("", "");

        strings[constants[13]] = decryptDes("", "");
    }

    private static String decryptAes(String ciphertext, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static boolean isEqual(int n, int n2) {
        return n == n2;
    }

    private static String decryptDes(String ciphertext, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                            constants[12]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    static {
        initConstants();
        initStrings();
    }
}
