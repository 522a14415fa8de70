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

public abstract class InteractionTask extends AbstractTask {
    private static final int primaryObjectId = 14674;
    private static final int rangeObjectId = 45489;
    private static final int nearObjectId = 45486;
    protected static final int varbitId = 14440;
    protected static final int secondaryObjectId = 45468;
    private static final int[] npcIds = new int[]{
        11706, 11707
    };

    // Menu actions and names used by the interactions, decoded at class load
    private static String[] strings;

    static {
        initStrings();
    }

    protected InteractionTask(Client client, TaskContext context, TOAConfig config) {
        super(client, context, config);
    }

    @Override
    public boolean canInteractNearby() {
        NPC npc = NPCs.getNearest(npcIds);
        TileObject obj = TileObjects.getNearest(nearObjectId);
        return (isNonNull(npc) && isZero(npc.isDead() ? 1 : 0) && !isZero(Reachable.isInteractable(npc) ? 1 : 0))
            || (isNonNull(obj) && isNonZero(Reachable.isInteractable(obj) ? 1 : 0));
    }

    @Override
    public int getTaskId() {
        return primaryObjectId;
    }

    @Override
    public boolean interactWithObject() {
        if (isNonZero(Vars.getBit(varbitId)) && !isNonZero(Inventory.isFull() ? 1 : 0)) {
            TileObject obj = TileObjects.getNearest(o -> 
                isEqual(o.getId(), secondaryObjectId) && isNonZero(Reachable.isInteractable(o) ? 1 : 0));
            if (isNull(obj)) {
                return "".length() != 0;
            }
            obj.interact(strings[2]);
        } else {
            TileObject obj = TileObjects.getNearest(strings[0]);
            if (isNull(obj)) {
                return "".length() != 0;
            }
            obj.interact(strings[1]);
        }
        return " ".length() != 0;
    }

    @Override
    public boolean hasNearbyObject() {
        return isNonNull(TileObjects.getNearest(rangeObjectId));
    }

    @Override
    public boolean performTask() {
        TileObject obj = TileObjects.getNearest(o -> 
            isEqual(o.getId(), secondaryObjectId) && isNonZero(Reachable.isInteractable(o) ? 1 : 0));
        if (isNull(obj)) {
            return "".length() != 0;
        }
        int varbitValue = Vars.getBit(varbitId);
        if (isZero(varbitValue)) {
            obj.interact(strings[3]);
            return " ".length() != 0;
        }
        if (isNonZero(Inventory.isFull() ? 1 : 0)) {
            Item actionItem = Inventory.getFirst(item -> item.hasAction(strings[9]));
            if (isNonNull(actionItem)) {
                actionItem.interact(strings[4]);
                return " ".length() != 0;
            }
        } else {
            TileItem item = TileItems.getAll(Reachable::isInteractable).stream()
                .filter(i -> isZero(i.getName().equals(strings[8]) ? 1 : 0))
                .max(Comparator.comparingInt(i -> Prices.getItemPrice(i.getId())))
                .orElse(null);
            if (isNonNull(item)) {
                item.interact(strings[5]);
                return " ".length() != 0;
            }
        }
        obj = TileObjects.getNearest(strings[6]);
        if (isNonNull(obj)) {
            obj.interact(strings[7]);
            return " ".length() != 0;
        }
        return " ".length() != 0;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getEquipmentStorage() {
        return null;
    }

    private static boolean isNonNull(Object o) { return o != null; }
    private static boolean isZero(int i) { return i == 0; }
    private static boolean isNull(Object o) { return o == null; }
    private static boolean isNonZero(int i) { return i != 0; }
    private static boolean isEqual(int i1, int i2) { return i1 == i2; }
    private static String DES_Decrypt(String data, String key) {
        try {
            SecretKeySpec sks = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(2, sks);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private static String digestKeyDecrypt(String data, String key) {
        try {
            SecretKeySpec sks = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(2, sks);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private static String xorDecode(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder sb = new StringBuilder();
        char[] keyChar = key.toCharArray();
        int keyPtr = 0;
        char[] charArray = data.toCharArray();
        for (char crypted : charArray) {
            sb.append((char) (crypted ^ keyChar[keyPtr++ % keyChar.length]));
        }
        return String.valueOf(sb);
    }

    private static void initStrings() {
        strings = new String[10];
        strings[0] = digestKeyDecrypt("", "");
        strings[1] = digestKeyDecrypt("", "");
        strings[2] = digestKeyDecrypt("", "");
        strings[3] = DES_Decrypt("", "");
        strings[4] = xorDecode("", "");
        strings[5] = xorDecode("", "");
        strings[6] = xorDecode("", "");
        strings[7] = digestKeyDecrypt("", "");
        strings[8] = xorDecode("", "");
        strings[9] = DES_Decrypt("", "");
    }
}
