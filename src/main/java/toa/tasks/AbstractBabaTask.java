package toa.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Point;
import net.runelite.api.TileObject;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.game.Vars;
import net.unethicalite.api.movement.Reachable;
import net.unethicalite.api.widgets.Dialog;

public abstract class AbstractBabaTask extends BaseTask {
    private static final int[] npcIds;
    private static final int taskIndex;
    protected static final Point leftSlotPoint;
    protected static final Point centreSlotPoint;
    protected static final Point rightSlotPoint;
    protected static final Point bottomRightPoint;
    protected static final Point farRightSlotPoint;
    protected static final Point bottomLeftPoint;
    protected static final Point centrePoint;
    private static String[] stringConstants;
    private static int[] intConstants;
    protected static final int thresholdValue;

    // Lookup table for the integer constants used throughout this class
    private static void initIntConstants() {
        intConstants = new int[26];
        intConstants[0] = 15188;
        intConstants[1] = 2;
        intConstants[2] = 0;
        intConstants[3] = 1;
        intConstants[4] = 3;
        intConstants[5] = 4;
        intConstants[6] = 5;
        intConstants[7] = 6;
        intConstants[8] = 7;
        intConstants[9] = 8;
        intConstants[10] = 6099;
        intConstants[11] = 6100;
        intConstants[12] = 11780;
        intConstants[13] = 22;
        intConstants[14] = 39;
        intConstants[15] = 23;
        intConstants[16] = 42;
        intConstants[17] = 35;
        intConstants[18] = 41;
        intConstants[19] = 38;
        intConstants[20] = 33;
        intConstants[21] = 37;
        intConstants[22] = 11778;
        intConstants[23] = 12127;
        intConstants[24] = 11779;
        intConstants[25] = 9;
    }

    @Override
    public boolean isNpcInteractable() {
        NPC npc = NPCs.getNearest(new String[]{stringConstants[intConstants[2]], stringConstants[intConstants[3]]});
        return isNotNull(npc) && Reachable.isInteractable(npc);
    }

    // Maps the ratio of the two progress varbits to a phase: 1 above 66%, 2 above 33%, otherwise 3
    public int getProgressLevel() {
        double percentProgress = (double) Vars.getBit(intConstants[10]) / Vars.getBit(intConstants[11]) * 100.0;

        if (isPositive(compareDoubles(percentProgress, 66.0))) {
            return intConstants[3];
        } else if (isPositive(compareDoubles(percentProgress, 33.0))) {
            return intConstants[1];
        } else {
            return intConstants[4];
        }
    }

    private static int compareDoubles(double value, double threshold) {
        return value > threshold ? 1 : value == threshold ? 0 : -1;
    }

    private static String decryptAes(String encryptedText, String stringKey) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(stringKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[1], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        return config.babaAttackStyle();
    }

    protected AbstractBabaTask(Client client, PluginContext pluginContext, TOAConfig config) {
        super(client, pluginContext, config);
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    protected NPC getNearestNpc() {
        return NPCs.getNearest(npcIds);
    }

    static {
        initIntConstants();
        initStringConstants();
        npcIds = new int[]{intConstants[22], intConstants[23], intConstants[12], intConstants[24]};
        taskIndex = intConstants[0];
        thresholdValue = intConstants[12];
        leftSlotPoint = new Point(intConstants[13], intConstants[14]);
        centreSlotPoint = new Point(intConstants[15], intConstants[14]);
        rightSlotPoint = new Point(intConstants[16], intConstants[14]);
        bottomRightPoint = new Point(intConstants[16], intConstants[17]);
        farRightSlotPoint = new Point(intConstants[18], intConstants[14]);
        bottomLeftPoint = new Point(intConstants[13], intConstants[19]);
        centrePoint = new Point(intConstants[20], intConstants[21]);
    }

    private static boolean isPositive(int n) {
        return n > 0;
    }

    @Override
    public boolean execute() {
        return checkComplete();
    }

    public abstract boolean checkComplete();

    @Override
    public ConfigStorageBox<EquipmentSetup> getSpec() {
        return config.babaSpecialStyle();
    }

    private static boolean isLessThan(int a, int b) {
        return a < b;
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static String decodeXor(String encodedText, String key) {
        encodedText = new String(Base64.getDecoder().decode(encodedText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = intConstants[2];
        char[] charArray = encodedText.toCharArray();
        int length = charArray.length;
        int k = intConstants[2];
        while (isLessThan(k, length)) {
            int ch = charArray[k];
            result.append((char) (ch ^ keyChars[i++ % keyChars.length]));
            k++;
            " ".length();
            if ("   ".length() <= 2) {
                return null;
            }
        }
        return String.valueOf(result);
    }

    private static String decryptDes(String encryptedText, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[1], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initStringConstants() {
        stringConstants = new String[intConstants[25]];
        stringConstants[intConstants[2]] = decryptAes("", "");
        stringConstants[intConstants[3]] = decryptAes("", "");
        stringConstants[intConstants[1]] = decodeXor("", "");
        stringConstants[intConstants[4]] = decodeXor("", "");
        stringConstants[intConstants[5]] = decodeXor("", "");
        stringConstants[intConstants[6]] = decryptDes("", "");
        stringConstants[intConstants[7]] = decryptAes("", "");
        stringConstants[intConstants[8]] = decryptAes("", "");
        stringConstants[intConstants[9]] = decryptAes("", "");
    }

    @Override
    public int getRegionId() {
        return intConstants[0];
    }

    @Override
    public boolean handleNpcOrDialog() {
        if (isNonZero(super.handleNpcOrDialog() ? 1 : 0)) {
            return intConstants[3] != 0;
        }
        if (isNonZero(Dialog.isOpen() ? 1 : 0) && isNonZero(Dialog.canContinue() ? 1 : 0)) {
            Dialog.continueSpace();
            return intConstants[3] != 0;
        }

        NPC npc = NPCs.getNearest(new String[]{stringConstants[intConstants[5]], stringConstants[intConstants[6]]});
        if (isNull(npc)) {
            return intConstants[2] != 0;
        }

        if (isNonZero(npc.hasAction(new String[]{stringConstants[intConstants[7]]}) ? 1 : 0)) {
            npc.interact(stringConstants[intConstants[8]]);
            return intConstants[3] != 0;
        }

        npc.interact(stringConstants[intConstants[9]]);
        return intConstants[3] != 0;
    }

    @Override
    public boolean interactWithObject() {
        TileObject object = TileObjects.getNearest(new String[]{stringConstants[intConstants[1]]});
        if (isNull(object)) {
            return intConstants[2] != 0;
        }

        equipGear();

        object.interact(stringConstants[intConstants[4]]);
        return intConstants[3] != 0;
    }

    @Override
    public boolean isBossTargeted() {
        return hasAnyNpc(npcIds);
    }
}
