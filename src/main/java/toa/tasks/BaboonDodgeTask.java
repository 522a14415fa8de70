package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Dodging volatile baboon", priority = 100, blocking = true)
public class BaboonDodgeTask extends ObjectTask
{
    @Inject
    protected BaboonDodgeTask(Client client, PluginContext context, TOAConfig config) {
        super(client, context, config);
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        return config.meleeGearAkkha();
    }

    @Override
    public boolean runTask()
    {
        NPC nearestNpc = NPCs.getNearest(strings[0]);
        if (isNull(nearestNpc)) return false;

        if (isEqual(nearestNpc.getAnimation(), -1)) return false;

        WorldPoint local = Players.getLocal().getWorldLocation();
        if (isGreaterThan(local.distanceTo(nearestNpc), 3)) return false;


        WorldPoint safeTile = local.toWorldArea().offset(5).toWorldPointList().stream()
        // Keep tiles more than two tiles away from any animating NPC
        .filter(pnt -> NPCs.getAll(strings[2]).stream().filter(npc -> isNotEqual(npc.getAnimation(), -1)).noneMatch(npc -> isLessOrEqual(npc.getWorldLocation().distanceTo(pnt), 2)))
        // Skip tiles with an object on them
        .filter(pnt -> isZero((hasObjectAt(pnt) ? 1 : 0)))
        // Keep walkable tiles
        .filter(Reachable::isWalkable)
        .min(Comparator.comparingInt(x -> x.distanceTo(local)))
                .orElse(null);

        if (isNull(safeTile)) {
            Log.info(strings[1]);
            return false;
        }

        moveTo(safeTile);

        return true;
    }

    private static boolean isNotEqual(int target, int expected)
    {
        return target != expected;
    }

    private static boolean isLessOrEqual(int a, int b)
    {
        return a <= b;
    }

    private static boolean isGreaterThan(int a, int b)
    {
        return a > b;
    }

    private static boolean isEqual(int target, int expected)
    {
        return target == expected;
    }

    private static boolean isNull(Object p)
    {
        return p == null;
    }
    private static String strings[];

    private static void initStrings()
    {
        strings = new String[3];

        strings[0] = decryptDes("z4yFIL/y1rFrrGjo/us7Fg==", "qyvvw");
        strings[1] = decryptDes("fUTQUpDSbDqIPulHL/KMIDHh32bdAFiSMstUL7/Et20CX3U4duSInA==", "EiGVJ");
        strings[2] = decryptBlowfish("ImJhjoZXUebADtZz/hu+Qg==", "Exvad");
    }

    private static boolean isZero(int a)
    {
        return a == 0;
    }

    private static String decryptDes(String ciphertext, String keyStr) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(keyStr.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptBlowfish(String ciphertext, String keyStr) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(keyStr.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static {
        initStrings();
    }


}
