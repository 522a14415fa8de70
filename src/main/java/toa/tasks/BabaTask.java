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

/**
 * Base task for the Baba encounter.
 */
public abstract class BabaTask extends AbstractTask
{
    private static final int fightAreaBit;
    protected static final int fightStateBit;
    protected static final Point firstClickPoint;
    protected static final Point secondClickPoint;
    protected static final Point thirdClickPoint;
    protected static final Point fourthClickPoint;
    protected static final Point fifthClickPoint;
    protected static final Point sixthClickPoint;
    protected static final Point seventhClickPoint;
    private static int[] constants;
    private static String[] lookupStrings;
    private static final int[] babaNpcIds;

    /**
     * Decrypts DES encrypted strings.
     * The key is a digest of the given key, cut to 8 bytes; the data is Base64 encoded.
     */
    private static String decryptDes(String data, String secretKey)
    {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] key = sha.digest(secretKey.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(key, constants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

            byte[] decodedBytes = Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));

            return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypts XOR encrypted strings.
     * Uses base64 encoding combined with XOR cipher.
     */
    private static String xorDecode(String data, String key)
    {
        // First decode from Base64
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        // Then apply XOR decryption
        StringBuilder decoded = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[2];

        for (char c : data.toCharArray()) {
            decoded.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }

        return String.valueOf(decoded);
    }

    /**
     * Decrypts Base64 encoded strings with a cipher keyed by the full digest of the given key.
     */
    private static String decryptWithKey(String encoded, String key)
    {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] digestedKey = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(digestedKey, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Initializes lookup strings used by the task.
     * These strings are encrypted using DES, XOR and digest-keyed ciphers.
     */
    private static void initLookupStrings()
    {
        lookupStrings = new String[constants[25]];

        // NPC names
        lookupStrings[constants[2]] = decryptDes("","");

        lookupStrings[constants[3]] = decryptDes("","");

        // Tile object name
        lookupStrings[constants[1]] = xorDecode("","");

        // Tile object action
        lookupStrings[constants[4]] = decryptDes("","");

        // NPC names
        lookupStrings[constants[5]] = decryptDes("","");

        lookupStrings[constants[6]] = decryptDes("","");

        // NPC actions
        lookupStrings[constants[7]] = decryptWithKey("","");

        lookupStrings[constants[8]] = decryptDes("","");

        lookupStrings[constants[9]] = decryptDes("","");

    }

    static
    {
        // Initialize constants used throughout the class
        initConstants();
        // Initialize lookup strings using decryption techniques
        initLookupStrings();

        fightAreaBit = constants[0]; // 15188

        fightStateBit = constants[12]; // 11780

        firstClickPoint = new Point(constants[13], constants[14]);
        secondClickPoint = new Point(constants[15], constants[14]);
        thirdClickPoint = new Point(constants[16], constants[14]);
        fourthClickPoint = new Point(constants[16], constants[17]);
        fifthClickPoint = new Point(constants[18], constants[14]);
        sixthClickPoint = new Point(constants[13], constants[19]);
        seventhClickPoint = new Point(constants[20], constants[21]);

        // NPC IDs of Baba
        int[] npcIds = new int[constants[5]];
        npcIds[constants[2]] = constants[22];
        npcIds[constants[3]] = constants[23];
        npcIds[constants[1]] = constants[12];
        npcIds[constants[4]] = constants[24];
        babaNpcIds = npcIds;
    }

    /**
     * Constructor initializes the task with the required parameters.
     *
     * @param client The game client
     * @param context The task context
     * @param config The TOA configuration
     */
    protected BabaTask(Client client, TaskContext context, TOAConfig config)
    {
        super(client, context, config);
    }

    /**
     * Finds the nearest Baba NPC.
     *
     * @return The nearest Baba NPC, or null if none found
     */
    protected NPC findNearestBaba()
    {
        return NPCs.getNearest(babaNpcIds);
    }

    /**
     * Checks if the Baba fight is currently active.
     *
     * @return true if the fight is active, false otherwise
     */
    public abstract boolean isFightActive();

    @Override
    public int getAreaId()
    {
        return fightAreaBit;
    }

    /**
     * Checks if this task is enabled.
     *
     * @return true if this task should be active
     */
    @Override
    public boolean isEnabled()
    {
        return isFightActive();
    }

    /**
     * Retrieves the equipment setup for attack style.
     *
     * @return The equipment setup for attacks
     */
    @Override
    public ConfigStorageBox<EquipmentSetup> getAttackStyleSetup()
    {
        return GearConfig.babaAttackStyle();
    }

    /**
     * Retrieves the equipment setup for special attack style.
     *
     * @return The equipment setup for special attacks
     */
    @Override
    public ConfigStorageBox<EquipmentSetup> getSpecialStyleSetup()
    {
        return GearConfig.babaSpecialStyle();
    }

    /**
     * Compares two double values.
     *
     * @param a First value
     * @param b Second value
     * @return 1 if a > b, 0 if a == b, -1 if a < b
     */
    private static int compareDoubles(double a, double b)
    {
        return a > b ? 1 : (a == b ? 0 : -1);
    }

    /**
     * Determines the current health phase from the ratio of two varbits.
     *
     * @return 1 above 66%, 2 above 33%, otherwise 3
     */
    public int getHealthPhase()
    {
        double maxHp = Vars.getBit(constants[11]);
        double currentHp = Vars.getBit(constants[10]);
        double hpPercentage = (currentHp / maxHp) * 100d;

        if (isPositive(compareDoubles(hpPercentage, 66.0))) {
            return constants[3]; // above 66%
        } else if (isPositive(compareDoubles(hpPercentage, 33.0))) {
            return constants[1]; // above 33%, up to 66%
        } else {
            return constants[4]; // 33% or less
        }
    }

    /**
     * Helper method to check if a numeric comparison result is positive.
     *
     * @param value The numeric value to check
     * @return true if the value is positive, false otherwise
     */
    private static boolean isPositive(int value)
    {
        return value > 0;
    }

    /**
     * Interacts with the nearest matching tile object.
     *
     * @return true if an interaction was attempted, false otherwise
     */
    @Override
    public boolean tryInteractTileObject()
    {
        TileObject nearest = TileObjects.getNearest(lookupStrings[constants[1]]);
        if (isNull(nearest)) {
            return constants[2] != 0;
        }

        prepareForInteraction();
        nearest.interact(lookupStrings[constants[4]]);
        return constants[3] != 0;
    }

    // Helper method to check if a value is null
    private static boolean isNull(Object value)
    {
        return value == null;
    }

    // Helper method to check if a value is not null
    private static boolean isNotNull(Object value)
    {
        return value != null;
    }

    // Helper method to check if a value is not zero
    private static boolean isNonZero(int value)
    {
        return value != 0;
    }

    /**
     * Checks if the nearest matching NPC exists and is interactable.
     *
     * @return true if the target is reachable, false otherwise
     */
    @Override
    public boolean isTargetReachable()
    {
        NPC nearest = NPCs.getNearest(lookupStrings[constants[2]], lookupStrings[constants[3]]);
        return isNotNull(nearest) &&
               isNonZero(Reachable.isInteractable(nearest) ? 1 : 0);
    }

    /**
     * Checks whether any of the Baba NPCs is present.
     *
     * @return true if Baba is nearby, false otherwise
     */
    @Override
    public boolean hasBabaNearby()
    {
        return isNpcPresent(babaNpcIds);
    }

    /**
     * Continues an open dialog, or otherwise interacts with the nearest matching NPC.
     *
     * @return true if an action was taken, false otherwise
     */
    @Override
    public boolean handleNpcInteraction()
    {
        if (isNonZero(super.handleNpcInteraction() ? 1 : 0)) {
            return constants[3] != 0;
        }

        if (isNonZero(Dialog.isOpen() ? 1 : 0) && isNonZero(Dialog.canContinue() ? 1 : 0)) {
            Dialog.continueSpace();
            return constants[3] != 0;
        }

        NPC nearest = NPCs.getNearest(lookupStrings[constants[5]], lookupStrings[constants[6]]);
        if (isNull(nearest)) {
            return constants[2] != 0;
        }

        if (isNonZero(nearest.hasAction(lookupStrings[constants[7]]) ? 1 : 0)) {
            nearest.interact(lookupStrings[constants[8]]);
            return constants[3] != 0;
        }

        nearest.interact(lookupStrings[constants[9]]);
        return constants[3] != 0;
    }

    // Static initialization method to initialize all constant values
    private static void initConstants() {
        constants = new int[26];
        constants[0] = 0x3b74 & ~0x20;               // 15188
        constants[1] = 2;
        constants[2] = 0;
        constants[3] = 1;
        constants[4] = 3;
        constants[5] = 4;
        constants[6] = 5;
        constants[7] = 6;
        constants[8] = 7;
        constants[9] = 8;                            // DES key length
        constants[10] = ~0x6800 & 0x7fd3;           // 6099 - current HP bit
        constants[11] = 6100;                        // max HP bit
        constants[12] = 11780;
        constants[13] = 22;                          // X coordinate
        constants[14] = 39;                          // Y coordinate
        constants[15] = 23;                          // X coordinate
        constants[16] = 42;                          // X coordinate
        constants[17] = 35;                          // Y coordinate
        constants[18] = 41;                          // X coordinate
        constants[19] = 38;                          // Y coordinate
        constants[20] = 33;                          // X coordinate
        constants[21] = 37;                          // Y coordinate
        constants[22] = 11778;                       // NPC ID
        constants[23] = 0x2f5f & ~0;                // 12127 - NPC ID
        constants[24] = 0x6ed3 & ~0x40d0;           // 11779 - NPC ID
        constants[25] = 9;

    }
}
