package toa.tasks;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.EquipmentInventorySlot;
import net.runelite.api.Item;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.commons.Rand;
import net.unethicalite.api.game.Gear;
import net.unethicalite.api.game.Prices;
import net.unethicalite.api.items.Equipment;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.client.Static;

@Singleton
public class DeathItemHelper {
    private static final List<Integer> primaryIds = Arrays.asList(4860, 4859, 4858, 4857, 4856, 4708);
    private static final List<Integer> secondaryIds = Arrays.asList(4872, 4871, 4870, 4869, 4868, 4712);
    private static final List<Integer> tertiaryIds = Arrays.asList(4878, 4877, 4876, 4875, 4874, 4714);

    private static final List<List<Integer>> idGroups = Arrays.asList(primaryIds, secondaryIds, tertiaryIds);
    private final TOAConfig config;
    private final SquireRennoVel plugin;

    @Inject
    public DeathItemHelper(TOAConfig config, SquireRennoVel plugin) {
        this.config = config;
        this.plugin = plugin;
    }

    public int[] getSelectedIds(ConfigStorageBox<EquipmentSetup> configStorageBox) {
        EquipmentSetup equipment = configStorageBox.selected(EquipmentSetup.class);
        return equipment != null ? equipment.getIds() : new int[0];
    }

    public List<Integer> getRelatedIds(int itemId) {
        List<Integer> relatedIds = new ArrayList<>();
        relatedIds.add(itemId);
        for (List<Integer> group : idGroups) {
            if (group.contains(itemId)) {
                relatedIds.addAll(group);
            }
        }
        return relatedIds;
    }

    public boolean isInMapRegion(int mapRegion) {
        for (int mapRegion2 : Static.getClient().getMapRegions()) {
            if (mapRegion2 == mapRegion) {
                return true;
            }
        }
        return false;
    }

    public boolean swapToIds(int[] ids) {
        if (ids.length == 0 || plugin.isReady()) {
            return false;
        }

        List<Item> itemList = new ArrayList<>();

        // usually collects items for up to 8 ids, occasionally only for 4
        int count = Rand.nextInt(0, 25) == 1 ? 4 : 8;
        for (int id : ids) {
            if (count-- <= 0)
                break;
            itemList.addAll(Inventory.getAll(item -> getRelatedIds(id).contains(item.getId())));
        }


        // a two-handed item cannot be worn while a shield is equipped and the inventory is full
        boolean needsFreeSlot = itemList.stream().filter(item -> item.hasAction(strings[15], strings[16], strings[17])).collect(Collectors.toList()).stream().map(item -> Static.getItemManager().getItemStats(item.getId(), false)).anyMatch(is -> is != null && is.getEquipment().isTwoHanded()) && Equipment.fromSlot(EquipmentInventorySlot.SHIELD) != null && Inventory.isFull();
        if (needsFreeSlot) {
            Item swapItem = findSwapItem();
            if (Objects.nonNull(swapItem)) {
                swapItem.interact(strings[0]);
                return true;
            }
        }

        Gear.swapTo(ids);
        return !itemList.stream().filter(item -> item.hasAction(strings[15], strings[16], strings[17])).collect(Collectors.toList()).isEmpty();
    }

    private Item findSwapItem() {
        Item actionItem = Inventory.getFirst(item -> item.hasAction(strings[14]));
        if (Objects.nonNull(actionItem)) {
            return actionItem;
        }
        boolean inPrimaryRegion = isInMapRegion(15186);
        if (inPrimaryRegion) {
            return Inventory.getFirst(item -> !item.getName().toLowerCase().contains(strings[12]) && item.hasAction(strings[13]));
        }
        boolean inSecondaryRegion = isInMapRegion(15696) || isInMapRegion(15184);
        if (inSecondaryRegion) {
            Item namedItem = Inventory.getFirst(item -> item.getName().toLowerCase().contains(strings[11]));
            if (Objects.nonNull(namedItem)) return namedItem;
            Item matchingItem = Inventory.getFirst(item -> (item.getName().toLowerCase().contains(strings[8]) || item.getName().toLowerCase().contains(strings[9])) && item.hasAction(strings[10]));
            if (Objects.nonNull(matchingItem)) return matchingItem;
            Item groupItem = Inventory.getFirst(item -> ItemId.TEARS_OF_ELIDINIS.matches(item.getId()) || item.getName().contains(strings[5]) || item.getName().contains(strings[6]) || item.getName().contains(strings[7]));
            if (Objects.nonNull(groupItem)) return groupItem;
        }
        List<Item> candidates = Inventory.getAll(item -> item.hasAction(strings[4])).stream().filter(Item::isTradable).filter(item -> item.hasAction(strings[3])).collect(Collectors.toList());
        if (candidates.isEmpty()) {
            candidates = Inventory.getAll(item -> item.hasAction(strings[2])).stream().filter(item -> item.hasAction(strings[1])).collect(Collectors.toList());
            return candidates.isEmpty() ? null : candidates.stream().min(Comparator.comparingInt(item -> Prices.getItemPrice(item.getId()))).orElse(null);
        }
        return candidates.stream().min(Comparator.comparingInt(item -> Prices.getItemPrice(item.getId()))).orElse(null);
    }


    // string decryption
    static {
        initStrings();
    }
    private static String[] strings;
    private static void initStrings() {
        strings = new String[18];
        strings[0] = decodeXorBase64("", "");
        strings[1] = decryptDesBase64Keyed("", "");
        strings[2] = decodeXorBase64("", "");
        strings[3] = decodeXorBase64("", "");
        strings[4] = decodeXorBase64("", "");
        strings[5] = decryptDesBase64("", "");
        strings[6] = decryptDesBase64("", "");
        strings[7] = decryptDesBase64Keyed("", "");
        strings[8] = decodeXorBase64("", "");
        strings[9] = decodeXorBase64("", "");
        strings[10] = decryptDesBase64Keyed("", "");
        strings[11] = decryptDesBase64("", "");
        strings[12] = decryptDesBase64("", "");
        strings[13] = decodeXorBase64("", "");
        strings[14] = decodeXorBase64("", "");
        strings[15] = decryptDesBase64("", "");
        strings[16] = decryptDesBase64("", "");
        strings[17] = decodeXorBase64("", "");
    }
    private static String decryptDesBase64Keyed(String cipherText, String keyRaw) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] keyBytes = sha.digest(keyRaw.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec key = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] decoded = Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8));
            byte[] decrypted = cipher.doFinal(decoded);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDesBase64(String cipherText, String keyRaw) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] digest = sha.digest(keyRaw.getBytes(StandardCharsets.UTF_8));
            byte[] keyBytes = Arrays.copyOf(digest, 8);

            SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] decoded = Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8));
            byte[] decrypted = cipher.doFinal(decoded);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private static String decodeXorBase64(String base64, String key) {
        String base64Decoded = new String(Base64.getDecoder().decode(base64.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : base64Decoded.toCharArray())
            sb.append((char) (c ^ keyChars[keyIndex++ % keyChars.length]));
        return String.valueOf(sb);
    }
}
