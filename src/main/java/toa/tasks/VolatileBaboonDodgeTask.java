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

/**
 * When a nearby NPC is animating, walks to the closest walkable tile
 * that no animating NPC is within two tiles of.
 */
@TaskDesc(name = "Dodging volatile baboon", priority = 100, blocking = true)
public class VolatileBaboonDodgeTask extends ObjectTask
{
    private static String[] s;
    private static int[] i;

    static
    {
        initInts();
        initStrings();
    }

    private static boolean isGreater(int n, int n2)
    {
        return n > n2;
    }

    private static String decryptDes(final String s, final String s2)
    {
        try
        {
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), i[6]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(i[5], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    private static boolean isEqual(int n, int n2)
    {
        return n == n2;
    }

    private static String decryptCipher(final String s, final String s2)
    {
        try
        {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(i[5], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    private static boolean isLess(int n, int n2)
    {
        return n < n2;
    }

    private static String xorDecode(String s, final String s2)
    {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = i[1];
        final char[] charArray2 = s.toCharArray();
        for (int length = charArray2.length, index = i[1]; isLess(index, length); ++index, ++n)
        {
            sb.append((char)(charArray2[index] ^ charArray[n % charArray.length]));
        }
        return String.valueOf(sb);
    }

    private static void initInts()
    {
        i = new int[7];
        i[0] = 1;
        i[1] = 0;
        i[2] = -1;
        i[3] = 3;
        i[4] = 5;
        i[5] = 2;
        i[6] = 8;
    }

    private static boolean isNotEqual(int n, int n2)
    {
        return n != n2;
    }

    private static boolean isLessOrEqual(int n, int n2)
    {
        return n <= n2;
    }

    private static boolean isNull(Object o)
    {
        return o == null;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup()
    {
        return EquipmentConfigs.meleeGearAkkha();
    }

    private static boolean isZero(int n)
    {
        return n == 0;
    }

    @Inject
    protected VolatileBaboonDodgeTask(final Client client, final DeathItemHelper deathItemHelper, final TOAConfig toaConfig)
    {
        super(client, deathItemHelper, toaConfig);
    }

    @Override
    public boolean performAction()
    {
        final NPC nearest = NPCs.getNearest(new String[] { VolatileBaboonDodgeTask.s[i[1]] });
        if (isNull(nearest))
        {
            return i[1] != 0;
        }
        if (isEqual(nearest.getAnimation(), i[2]))
        {
            return i[1] != 0;
        }
        final WorldPoint worldLocation = Players.getLocal().getWorldLocation();
        if (isGreater(worldLocation.distanceTo(nearest), i[3]))
        {
            return i[1] != 0;
        }
        final WorldPoint orElse = worldLocation.toWorldArea().offset(i[4]).toWorldPointList().stream().filter(p -> NPCs.getAll(VolatileBaboonDodgeTask.s[i[5]]).stream().filter(npc -> isNotEqual(npc.getAnimation(), i[2]) ? i[0] != 0 : i[1] != 0).noneMatch(n -> isLessOrEqual(n.getWorldLocation().distanceTo(p), i[5]) ? i[0] != 0 : i[1] != 0)).filter(p -> isZero(this.hasObjectAt(p) ? 1 : 0)).filter(Reachable::isWalkable).min(Comparator.comparingInt(p -> p.distanceTo(worldLocation))).orElse(null);
        if (isNull(orElse))
        {
            Log.info(VolatileBaboonDodgeTask.s[i[0]]);
            return i[1] != 0;
        }
        this.walkTo(orElse);
        return i[0] != 0;
    }

    private static void initStrings()
    {
        s = new String[i[3]];
        s[i[1]] = xorDecode("", "");
        s[i[0]] = decryptCipher("", "");
        s[i[5]] = decryptDes("", "");
    }
}
