package toa.tasks;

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

public abstract class TreeObjectTask extends BaseTask {
    private static int[] constants;
    private static final int priority = -(~0x3502 & 0x77af) & (~0x400 & 0x7ffe);
    private static final int primaryObjectId = -(~0x338 & 0x4b7d) & (~0x208 & 0xfbfd);
    private static final int secondaryObjectId = -(~0x1039 & 0x5e3b) & (~0 & 0xffaf);
    protected static final int varbitId = -(0xa0 ^ 0xa4) & (~0x594 & 0x3dff);
    protected static final int targetObjectId = -(~0x130 & 0x334) & (~0xc00 & 0xbf9f);
    private static final int[] npcIds = {~0x5205 & 0x7fbf, ~0x5240 & 0x7ffb};
    private static String[] strings;

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        return null;
    }

    @Override
    public int getRegionId() {
        return constants[0];
    }

    @Override
    public boolean interactWithObject() {
        if (isNonZero(Vars.getBit(constants[5]))
                && (!isNonZero(Inventory.isFull() ? constants[1] : 0))) {
            TileObject nearest = TileObjects.getNearest(p -> isEqual(p.getId(), constants[14])
                            && isNonZero(Reachable.isInteractable(p) ? constants[1] : 0));
            if (isNull(nearest)) {
                return constants[2] != 0;
            } else {
                nearest.interact(strings[constants[6]]);
                return constants[1] != 0;
            }
        }
        String[] names = new String[constants[1]];
        names[constants[2]] = strings[constants[2]];
        TileObject nearest = TileObjects.getNearest(names);
        if (isNotNull(nearest)) {
            nearest.interact(strings[constants[1]]);
            return constants[1] != 0;
        } else {
            return constants[2] != 0;
        }
    }

    @Override
    public boolean isNpcNearby() {
        int[] objectIds = new int[constants[1]];
        objectIds[constants[2]] = constants[3];
        return (isNotNull(TileObjects.getNearest(objectIds))
                ? constants[1]
                : constants[2] & constants[1]) != 0;
    }

    @Override
    public boolean handleNpcOrDialog() {
        TileObject nearest = TileObjects.getNearest(p -> isEqual(p.getId(), constants[14])
                && isNonZero(Reachable.isInteractable(p) ? constants[1] : 0));
        if (isNull(nearest)) {
            return constants[2] != 0;
        } else if (isZero(Vars.getBit(constants[5]))) {
            nearest.interact(strings[constants[7]]);
            return constants[1] != 0;
        } else if (isNonZero(Inventory.isFull() ? constants[1] : 0)) {
            Item axe = Inventory.getFirst(i -> {
                String[] actions = new String[constants[1]];
                actions[constants[2]] = strings[constants[13]];
                return i.hasAction(actions);
            });

            if (isNotNull(axe)) {
                axe.interact(strings[constants[8]]);
                return constants[1] != 0;
            }
        } else {
            // most valuable reachable ground item whose name differs from the excluded one
            TileItem item = TileItems.getAll(Reachable::isInteractable).stream()
                    .filter(tileItem -> isZero(tileItem.getName().equals(strings[constants[12]])
                            ? constants[1]
                            : constants[2]))
                    .max(Comparator.comparingInt(t -> Prices.getItemPrice(t.getId())))
                    .orElse(null);

            if (isNotNull(item)) {
                item.interact(strings[constants[9]]);
                return constants[1] != 0;
            }
        }

        String[] objectNames = new String[constants[1]];
        objectNames[constants[2]] = strings[constants[10]];
        TileObject targetObject = TileObjects.getNearest(objectNames);
        if (isNotNull(targetObject)) {
            targetObject.interact(strings[constants[11]]);
            return constants[1] != 0;
        }
        return constants[1] != 0;
    }

    @Override
    public boolean isBossTargeted() {
        NPC npc = NPCs.getNearest(npcIds);
        int[] objectIds = new int[constants[1]];
        objectIds[constants[2]] = constants[4];
        TileObject nearest = TileObjects.getNearest(objectIds);
        return (((isNotNull(npc)
                && isZero(npc.isDead() ? constants[1] : constants[2])
                && !isZero(Reachable.isInteractable(npc) ? constants[1] : constants[2]))
                || (isNotNull(nearest)
                        && isNonZero(Reachable.isInteractable(nearest) ? constants[1] : constants[2]))) ? constants[1]
                                : constants[2]) != 0;
    }

    protected TreeObjectTask(Client client, PluginContext pluginContext, TOAConfig config) {
        super(client, pluginContext, config);
    }

    private static boolean isNull(Object o) {
        return (o == null);
    }

    private static boolean isNotNull(Object o) {
        return (o != null);
    }

    private static boolean isZero(int n) {
        return (n == 0);
    }

    private static boolean isNonZero(int n) {
        return (n != 0);
    }

    private static boolean isLessThan(int n, int n2) {
        return (n < n2);
    }

    private static boolean isEqual(int n, int n2) {
        return (n == n2);
    }

    private static String decodeXorBase64(String encoded, String key) {
        encoded = new String(
                Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[2];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = constants[2];
        while (isLessThan(i, length)) {
            stringBuilder.append((char) (chars[i] ^ keyChars[keyIndex % keyChars.length]));
            i++;
            keyIndex++;
        }
        return stringBuilder.toString();
    }

    private static String decryptDesWithBlankKey(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[6], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (
                Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDesWithDigestKey(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[12]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[6], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (
                Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        constants = new int[18];
        constants[0] = -(~0x3502 & 0x77af) & (~0x400 & 0x7ffe);
        constants[1] = " ".length();
        constants[2] = (0x4b ^ 0x6d) & ~(0x65 ^ 0x43);
        constants[3] = -(~0x338 & 0x4b7d) & (~0x208 & 0xfbfd);
        constants[4] = -(~0x1039 & 0x5e3b) & (~0 & 0xffaf);
        constants[5] = -(0xa0 ^ 0xa4) & (~0x594 & 0x3dff);
        constants[6] = "  ".length();
        constants[7] = "   ".length();
        constants[8] = 117 + 24 - 129 + 117 ^ 15 + 95 - 105 + 128;
        constants[9] = 9 + 87 - 12 + 97 ^ 65 + 110 - 93 + 94;
        constants[10] = 0xba ^ 0xbc;
        constants[11] = 0x5e ^ 0x34 ^ 0x42 ^ 0x2f;
        constants[12] = 57 + 64 - -6 + 16 ^ 110 + 33 - 22 + 14;
        constants[13] = 0xda ^ 0xae ^ 0x20 ^ 0x5d;
        constants[14] = -(~0x130 & 0x334) & (~0xc00 & 0xbf9f);
        constants[15] = ~0x5205 & 0x7fbf;
        constants[16] = ~0x5240 & 0x7ffb;
        constants[17] = 0x5a ^ 0x50;
    }

    private static void initStrings() {
        strings = new String[constants[17]];
        strings[constants[2]] = decryptDesWithDigestKey("", "");
        strings[constants[1]] = decodeXorBase64("", "");
        strings[constants[6]] = decodeXorBase64("", "");
        strings[constants[7]] = decryptDesWithBlankKey("", "");
        strings[constants[8]] = decodeXorBase64("", "");
        strings[constants[9]] = decodeXorBase64("", "");
        strings[constants[10]] = decryptDesWithDigestKey("", "");
        strings[constants[11]] = decodeXorBase64("", "");
        strings[constants[12]] = decryptDesWithBlankKey("", "");
        strings[constants[13]] = decryptDesWithBlankKey("", "");
    }

    static {
        initConstants();
        initStrings();
    }
}
