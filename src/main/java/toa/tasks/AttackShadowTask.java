/*
 * Decides on each run whether to attack the Akkha shadow nearest the current quadrant's entrance,
 * and whether a weapon swap is needed first. execute() bails out early when the player is busy or
 * no attackable shadow is found. It walks closer when the player is already fighting the shadow
 * from too far away, and otherwise swaps gear and interacts with it. The static block fills the
 * constants table before the names table, because name decoding and array sizing read from it.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.EquipmentInventorySlot;
import net.runelite.api.Item;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.items.Equipment;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Attacking Akkha Shadow", priority = 25, blocking = true)
public class AttackShadowTask extends AkkhaTask
{
    @Inject
    protected AttackShadowTask(Client client, ToaGearSwapper gs, TOAConfig config)
    {
        super(client, gs, config);
    }

    /**
     * Indices into constants and names; constants[PRE] evaluates to 0 and constants[POST] to 1, so
     * "constants[PRE] != 0" is false and "constants[POST] != 0" is true throughout.
     */
    private static final int
        PRE        = 0,
        POST       = 1,
        MAX        = 2,
        FUNCTION   = 3,
        DES        = 4;

    private static int[] constants;
    private static String[] names;

    /**
     * initConstants must run first: initNames sizes its array from constants[MAX] and both
     * decoders read constants.
     */
    static
    {
        initConstants();
        initNames();
    }

    private static boolean atLeast(final int value, final int threshold)
    {
        return value >= threshold;
    }

    private static boolean atMost(final int value, final int threshold)
    {
        return value <= threshold;
    }

    @Override
    public boolean execute()
    {
        // While the player is busy the task returns false without touching the shadow.
        if (isNonZero(isBusy() ? POST : PRE))
        {
            return constants[PRE] != 0;
        }

        final WorldPoint entrance = getCurrentQuadrant().toWorldPoint(instanceBase);
        // Searches from the world point of the current quadrant, offset by instanceBase, rather
        // than from the player, for an NPC matching names[PRE].
        final NPC shadow = NPCs.getNearest(entrance, new String[] {names[PRE]});

        // A missing or non-attackable shadow also ends the run with false.
        if (isNull(shadow) || isZero(isAttackable(shadow) ? POST : PRE))
        {
            return constants[PRE] != 0;
        }

        final Player local = Players.getLocal();
        // Only when the player is already interacting with this exact shadow object and standing
        // still is distance checked; otherwise it falls through to re-engaging.
        if (isSameRef(local.getInteracting(), shadow) && isZero(local.isMoving() ? POST : PRE))
        {
            // constants[MAX] is 3, so a shadow 5 tiles away triggers a walk, while one 3 tiles
            // away does not and falls through to swapping gear and interacting.
            if (greaterThan(shadow.distanceTo(local), constants[MAX]))
            {
                walkTo(shadow.getWorldLocation());
                return constants[POST] != 0;
            }
        }

        swapGear();
        // The interaction action is names[POST]; the method returns true after issuing it.
        shadow.interact(names[POST]);
        return constants[POST] != 0;
    }

    /**
     * Both style boxes return the same shadowAttackStyle setup, so swapGear uses one equipment
     * setup whichever box it reads.
     */
    @Override
    public ConfigStorageBox<EquipmentSetup> getShadowStyleBox()
    {
        return config.shadowAttackStyle();
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getAttackStyleBox()
    {
        return config.shadowAttackStyle();
    }

    @Override
    public boolean isWeaponSwapNeeded()
    {
        // Holding the item whose id is in constants[3] in the inventory forces a swap (true)
        // before the equipped weapon is even checked.
        if (isNonZero(Inventory.contains(new int[] {constants[FUNCTION]}) ? POST : PRE))
        {
            return constants[POST] != 0;
        }

        final Item weapon = Equipment.fromSlot(EquipmentInventorySlot.WEAPON);
        // Returns false only when a weapon is equipped, its name contains names[2], missing health
        // is at least 20 (constants[5]) and spec energy is above 80 (constants[6]); if any part
        // fails, for example with 50 energy, a swap is reported as needed.
        return !(isNotNull(weapon) && isNonZero(weapon.getName().contains(names[constants[DES]]) ? POST : PRE) &&
            atLeast(Combat.getMissingHealth(), constants[5]) &&
            !atMost(Combat.getSpecEnergy(), constants[6]));
    }

    private static boolean isZero(final int n)
    {
        return n == 0;
    }

    private static boolean isNonZero(final int n)
    {
        return n != 0;
    }

    private static boolean isNull(final Object o)
    {
        return o == null;
    }

    private static boolean isNotNull(final Object o)
    {
        return o != null;
    }

    private static boolean isSameRef(final Object o1, final Object o2)
    {
        return o1 == o2;
    }

    private static boolean greaterThan(final int n1, final int n2)
    {
        return n1 > n2;
    }

    private static void initNames()
    {
        // constants[MAX] is 3, giving three slots; names[constants[DES]] is index 2.
        names = new String[constants[MAX]];
        names[PRE] = decryptDes("", "");
        names[POST] = decodeXorString("", "");
        names[constants[DES]] = decodeXorString("", "");
    }

    private static void initConstants()
    {
        (constants = new int[8])[PRE] = (0xD ^ 0x20 ^ (0x52 ^ 0x69)) & ("   ".length() ^ (0x9D ^ 0x88) ^ -" ".length());
        constants[POST] = " ".length();
        constants[MAX] = "   ".length();
        constants[3] = -(~0x62A8 & 0x77E9) & (~0x24 & 0x7FFF);
        constants[DES] = "  ".length();
        // Evaluates to 20 (168 ^ 188), the missing-health threshold used in isWeaponSwapNeeded.
        constants[5] = 57 + 74 - 61 + 98 ^ 82 + 99 - 170 + 177;
        // Evaluates to 80, the spec-energy level that must be exceeded.
        constants[6] = (0xE7 ^ 0xB5) & ~(0x26 ^ 0x74) ^ (0x92 ^ 0xC2);
        // Evaluates to 8, the byte length the key digest is cut to for DES.
        constants[7] = 91 + 18 - 77 + 153 ^ 124 + 153 - 224 + 124;
    }

    // Base64-decodes the text and decrypts it with DES, the key derived from the digest of the given key
    private static String decryptDes(final String encryptedText, final String key)
    {
        try
        {
            // Arrays.copyOf truncates the digest to constants[7] (8) bytes, the key length DES
            // requires.
            final SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // constants[DES] is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(constants[DES], spec);
            return new String(instance.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception obfuscatedItems)
        {
            // Any failure prints the trace and returns null, which initNames stores unchecked.
            obfuscatedItems.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String decodeXorString(final String input, final String key)
    {
        final StringBuilder sb = new StringBuilder();
        final char[] array = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8).toCharArray();
        final char[] charArray = key.toCharArray();
        // Key position starts at constants[0], which is 0.
        int n = constants[0];

        for (final char c : array)
        {
            // The key index wraps with modulo: with a 3-character key, successive characters use
            // key positions 0, 1, 2, 0, 1, and so on.
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }

        return String.valueOf(sb);
    }
}
