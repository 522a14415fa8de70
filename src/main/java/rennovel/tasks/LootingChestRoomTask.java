package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.InventoryID;
import net.runelite.api.Item;
import net.runelite.api.ItemContainer;
import net.runelite.api.NPC;
import net.runelite.api.TileObject;
import net.runelite.api.widgets.Widget;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.widgets.Dialog;
import net.unethicalite.api.widgets.Widgets;

@TaskDesc(name = "Looting chest room", priority = 1000, blocking = true)
public class LootingChestRoomTask extends BaseTask {
    private static final int chestObjectId;

    private static final int rewardWidgetGroup;
    private static final int rewardWidgetChild;
    private static final int exitObjectId;
    private boolean chestLooted;
    // Lookup tables for numeric constants and decoded strings
    private static int[] constants;
    private static String[] strings;
    static {
        initConstants();
        initStrings();
        exitObjectId = constants[12];
        rewardWidgetGroup = constants[4];
        rewardWidgetChild = constants[5];
        chestObjectId = constants[3];
    }
    @Override
    public boolean executeStep() {
        if (isNonZero(Dialog.isViewingOptions() ? 1 : 0)) {
            Dialog.chooseOption(new String[]{strings[constants[8]]});
            sleep(constants[8]);
            return constants[1] != 0;
        }

        if (isNonZero(Dialog.canContinue() ? 1 : 0)) {
            Dialog.continueSpace();
            return constants[1] != 0;
        }

        NPC nearestNpc = NPCs.getNearest(new String[]{strings[constants[9]]});
        if (isNull(nearestNpc)) return constants[2] != 0;

        nearestNpc.interact(strings[constants[10]]);
        return constants[1] != 0;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    @Override
    public boolean hasChestNearby() {
        return isNotNull(TileObjects.getNearest(new int[]{constants[3]}));
    }

    private static String decryptWithDigestKey(String input, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    private static String xorDecode(String input, String key) {
        char[] encryptedByteArray = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8).toCharArray();

        StringBuilder decodedString = new StringBuilder();
        char[] keyArray = key.toCharArray();
        for (int i = constants[2], j = constants[2]; j < encryptedByteArray.length; j++) {

            decodedString.append((char) (encryptedByteArray[j] ^ keyArray[i % keyArray.length]));
            i++;
        }

        return String.valueOf(decodedString);
    }

    @Override
    public int getPriority() {
        return constants[0];
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getSetupStorage() {
        return null;
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }

     private static void initConstants() {
         constants = new int[21];
         constants[0] = 14672;
         constants[1] = 1;
         constants[2] = 0;
         constants[3] = 44942;
         constants[4] = 771;
         constants[5] = 4;
         constants[6] = 2;
         constants[7] = 3;
         constants[8] = 5;
         constants[9] = 6;
         constants[10] = 7;
         constants[11] = 8;
         constants[12] = 46220;
         constants[13] = 44787;
         constants[14] = 44788;
         constants[15] = 44789;
         constants[16] = 9;
         constants[17] = 29994;
         constants[18] = 10;
         constants[19] = 11;
         constants[20] = 12;
     }

    @Override
    public boolean hasLootableChest() {
        return isNull(TileObjects.getNearest(object -> isEqual(object.getId(), constants[17]) && object.hasAction(new String[]{strings[constants[19]]})))
                && isNonZero(chestLooted ? 1 : 0);
    }

    @Inject
    protected LootingChestRoomTask(Client client, ToaGearSwapper gearSwapper, TOAConfig config) {
        super(client, gearSwapper, config);
    }

    private static boolean isNull(Object object) {
        return object == null;
    }


    private static void initStrings() {
        strings = new String[constants[20]];
        strings[constants[2]] = decryptDes("", "");
        strings[constants[1]] = decryptWithDigestKey("", "");
        strings[constants[6]] = decryptWithDigestKey("", "");
        strings[constants[7]] = xorDecode("", "");
        strings[constants[5]] = decryptWithDigestKey("", "");
        strings[constants[8]] = xorDecode("", "");
        strings[constants[9]] = decryptWithDigestKey("", "");
        strings[constants[10]] = xorDecode("", "");
        strings[constants[11]] = decryptDes("", "");
        strings[constants[16]] = decryptDes("", "");
        strings[constants[18]] = decryptDes("", "");
        strings[constants[19]] = decryptDes("", "");
     }

     private static boolean isEqual(int first, int second) {
         return first == second;
     }

     private static String decryptDes(String input, String key) {
         try {
             SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[11]), "DES");
             Cipher cipher = Cipher.getInstance("DES");
             cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
             return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
         } catch (Exception exception) {
             exception.printStackTrace();
         }
         return null;
     }
    @Override
    public boolean lootRewardChest() {
        Widget chestWidget = Widgets.get(constants[4], constants[5]);
        ItemContainer rewardChestContainer = client.getItemContainer(InventoryID.TOA_REWARD_CHEST);
        if (isNonZero(Widgets.isVisible(chestWidget) ? 1 : 0) && isNotNull(rewardChestContainer)) {
            boolean chestEmpty = constants[1] != 0;

            // Item ids up to 1 are treated as empty slots
            for (Item item : rewardChestContainer.getItems())
                if (!isAtMost(item.getId(), constants[1])) {
                    chestEmpty = constants[2] != 0;
                }

            chestLooted = chestEmpty;
            chestWidget.interact(strings[constants[2]]);
            return constants[1] != 0;
        }

        TileObject accessRewardChest = TileObjects.getNearest(object -> isEqual(object.getId(), constants[17]) && object.hasAction(new String[]{strings[constants[18]]}));
        TileObject jammer = TileObjects.getNearest(object -> List.of(constants[13], constants[14], constants[15]).contains(object.getId()) && object.hasAction(new String[]{strings[constants[16]]}));

        if (isNull(accessRewardChest) && isNull(jammer)) {
            TileObject exitObject = TileObjects.getNearest(object -> isEqual(object.getId(), constants[12]));
            if (isNull(exitObject)) {
                exitObject = TileObjects.getNearest(object -> object.getName().toLowerCase().contains(strings[constants[11]]));

                if (isNull(exitObject))
                    return constants[2] != 0;
            }
            exitObject.interact(strings[constants[1]], strings[constants[6]]);
            return constants[1] != 0;
        }

        if (isNotNull(accessRewardChest))
            accessRewardChest.interact(strings[constants[7]]);
        else
            jammer.interact(strings[constants[5]]);
        return constants[1] != 0;
    }
    @Override
    public void reset() {
        chestLooted = constants[2] != 0;
    }

    private static boolean isAtMost(int value, int limit) {
        return value <= limit;
    }

}
