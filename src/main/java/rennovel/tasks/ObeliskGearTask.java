package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.TileObject;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Reachable;
import net.unethicalite.api.widgets.Dialog;

public abstract class ObeliskGearTask extends BaseTask {
    private static final int sentinelValue;

    // Strings decrypted when the class loads, used in the task's methods.
    private static String[] stringConstants;

    // The integer constants used across the task's methods.
    private static int[] intConstants;
    private static final int altIndex;

    protected static final List<Integer> obeliskIds;
    private static final int objectId;

    private static final int timeoutTicks;

    @Inject
    protected ObeliskGearTask(Client client, TaskContext ctx, TOAConfig config) {
        super(client, ctx, config);
    }

    private static boolean isNonZero(int value)
    {
        return value != 0;
    }

    private static void initIntConstants()
    {
        intConstants = new int[18];
        intConstants[0] = -(~0x2850 & 0x2cdf) & (~1 & 0x3fdf);
        intConstants[1] = ~0x6ab & 0x3ffb;
        intConstants[2] = " ".length(); // 1
        intConstants[3] = (0xb8 ^ 0xaf) & ~(0x4f ^ 0x58); // 0
        intConstants[4] = ~0x1050 & 0xbfde;
        intConstants[5] = "  ".length(); // 2
        intConstants[6] = "   ".length(); // 3
        intConstants[7] = 0x51 ^ 0x2d ^ (0xc5 ^ 0xbd);
        intConstants[8] = 19 + 23 - -44 + 88 ^ 3 + 92 - -44 + 32;
        intConstants[9] = 0x92 ^ 0xa3 ^ (0xbb ^ 0x8c);
        intConstants[10] = 0x8e ^ 0x89; // 7
        intConstants[11] = 0x17 ^ 0x1f; // 8
        intConstants[12] = 161 + 115 - 182 + 111 ^ 90 + 84 - 99 + 121;
        intConstants[13] = ~0x5819 & 0x7ddf;
        intConstants[14] = ~0x1045 & 0x3def;
        intConstants[15] = ~0xd48 & 0xbffe;
        intConstants[16] = -(~0x1402 & 0x5d43) & (~0 & 0xfbf7);
        intConstants[17] = 119 + 20 - 109 + 100 ^ 125 + 10 - 43 + 44;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        return EquipmentSetups.obeliskGear();
    }

    private static boolean isNull(Object value)
    {
        return value == null;
    }

    private static boolean isNotNull(Object value)
    {
        return value != null;
    }

    private static boolean isEqual(int first, int second)
    {
        return first == second;
    }

    private static void initStringConstants()
    {
        stringConstants = new String[intConstants[17]];
        stringConstants[intConstants[3]] = decryptBlowfish("", "");
        stringConstants[intConstants[2]] = decryptDes("", "");
        stringConstants[intConstants[5]] = decryptDes("", "");
        stringConstants[intConstants[6]] = decryptBlowfish("", "");
        stringConstants[intConstants[7]] = decryptDes("", "");
        stringConstants[intConstants[8]] = decryptBlowfish("", "");
        stringConstants[intConstants[9]] = decryptBlowfish("", "");
        stringConstants[intConstants[10]] = decryptBlowfish("", "");
        stringConstants[intConstants[11]] = decryptDes("", "");
        stringConstants[intConstants[12]] = decryptDes("", "");
    }

    @Override
    public boolean interactNearby() {
        NPC nearest = NPCs.getNearest(stringConstants[intConstants[5]]);

        // Fall back to the object while the NPC can't be interacted with.
        if (isZero(Reachable.isInteractable(nearest) ? 1 : 0)) {
            TileObject obelisk = TileObjects.getNearest(stringConstants[intConstants[6]]);

            if (isNull(obelisk)) {
                return intConstants[3] != 0;
            }

            obelisk.interact(stringConstants[intConstants[7]]);

            return intConstants[2] != 0;
        }

        // Continue any open dialog.
        if (isNonZero(Dialog.canContinue() ? 1 : 0)) {
            Dialog.continueSpace();
            return intConstants[2] != 0;
        }

        // Pick the NPC action depending on which one it offers.
        if (isNonZero(nearest.hasAction(stringConstants[intConstants[8]]) ? 1 : 0)) {
            nearest.interact(stringConstants[intConstants[9]]);
            return intConstants[2] != 0;
        }

        nearest.interact(stringConstants[intConstants[10]]);
        return intConstants[2] != 0;
    }

    static {
        initIntConstants();
        initStringConstants();

        sentinelValue = intConstants[0];
        altIndex = intConstants[1];
        objectId = intConstants[4];
        timeoutTicks = intConstants[14];
        obeliskIds = List.of(intConstants[15], intConstants[16]);
    }

    @Override
    public int getOrder() {
        return intConstants[0];
    }

    private static boolean isZero(int value)
    {
        return value == 0;
    }

    @Override
    public boolean isComplete() {
        if (isNonZero(VarpCache.isSet(intConstants[1]) ? 1 : 0)) {
            return intConstants[2] != 0;
        }

        return isNotNull(TileObjects.getNearest(intConstants[4])) ? intConstants[2] != 0 : intConstants[3] != 0;
    }

    @Override
    public boolean canStart() {
        return isNull(NPCs.getNearest(stringConstants[intConstants[2]])) ? intConstants[2] != 0 : intConstants[3] != 0;
    }

    // True only when neither the named NPC nor a matching NPC (by name, with the action or animation) is around.
    @Override
    protected boolean hasIdleNpcNearby() {
        return isNull(NPCs.getNearest(stringConstants[intConstants[3]])) && isNull(NPCs.getNearest(npc -> isNonZero(npc.getName().contains(stringConstants[intConstants[11]]) ? 1 : 0) && (!isZero(npc.hasAction(stringConstants[intConstants[12]]) ? 1 : 0) || isEqual(npc.getAnimation(), intConstants[13])))) ? intConstants[2] != 0 : intConstants[3] != 0;
    }

    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[11]), "DES");
            Cipher cipher;
            (cipher = Cipher.getInstance("DES")).init(intConstants[5], keySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    private static String decryptBlowfish(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher;
            (cipher = Cipher.getInstance("Blowfish")).init(intConstants[5], keySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }
}
