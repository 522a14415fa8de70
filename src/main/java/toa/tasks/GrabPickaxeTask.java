package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.api.TileObject;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.game.Vars;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Grabbing Pickaxe", priority = 100, blocking = true)
public class GrabPickaxeTask extends TreeObjectTask
{

    private static int[] intTable;
    private static String[] stringTable;

    static
    {
        initIntTable();
        initStringTable();
    }

    private static boolean lessThan(int n, int n2)
    {
        return n < n2;
    }

    private static boolean intEquals(int n, int n2)
    {
        return n == n2;
    }

    private static boolean isZero(int n)
    {
        return n == 0;
    }

    private static boolean isNull(Object o)
    {
        return o == null;
    }

    private static boolean isNonZero(int n)
    {
        return n != 0;
    }

    private static void initIntTable()
    {
        intTable = new int[11];
        intTable[0] = 14440;
        intTable[1] = 0;
        intTable[2] = 3;
        intTable[3] = 1;
        intTable[4] = "  ".length();
        intTable[5] = 4;
        intTable[6] = 5;
        intTable[7] = 6;
        intTable[8] = 7;
        intTable[9] = 45468;
        intTable[10] = 8;
    }

    private static void initStringTable()
    {
        stringTable = new String[intTable[10]];
        stringTable[intTable[1]] = desDecryptHashed("", "");
        stringTable[intTable[3]] = decryptWithDigestKey("", "");
        stringTable[intTable[4]] = decryptWithDigestKey("", "");
        stringTable[intTable[2]] = xorDecode("", "");
        stringTable[intTable[5]] = desDecryptHashed("", "");
        stringTable[intTable[6]] = decryptWithDigestKey("", "");
        stringTable[intTable[7]] = decryptWithDigestKey("", "");
        stringTable[intTable[8]] = decryptWithDigestKey("", "");
    }

    private static String decryptWithDigestKey(String string, String string2)
    {
        try
        {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                .digest(
                    string2.getBytes(StandardCharsets.UTF_8)),
                "");
            Cipher instance = Cipher.getInstance("");
            instance.init(intTable[4], keySpec);
            return new String(instance.doFinal(Base64.getDecoder()
                    .decode(string.getBytes(StandardCharsets.UTF_8))),
                StandardCharsets.UTF_8);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
    }

    private static String xorDecode(String string, String string2)
    {
        string =
            new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] charArray = string2.toCharArray();
        int n = intTable[1];
        char[] charArray2 = string.toCharArray();
        int length = charArray2.length;
        for (int i = intTable[1]; lessThan(i, length); ++i)
        {
            char c = charArray2[i];
            sb.append((char) (c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    private static String desDecryptHashed(String string, String string2)
    {
        try
        {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                .digest(string2.getBytes(StandardCharsets.UTF_8)), intTable[10]),
                "DES");
            Cipher instance = Cipher.getInstance("DES");
            instance.init(intTable[4], keySpec);
            return new String(instance.doFinal(Base64.getDecoder()
                    .decode(string.getBytes(StandardCharsets.UTF_8))),
                StandardCharsets.UTF_8);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean execute()
    {
        if (isZero(Vars.getBit(intTable[0])))
        {
            return intTable[1] != 0;
        }
        TileObject nearest;
        if (isNull(nearest = TileObjects.getNearest(object -> intEquals(object.getId(), intTable[9])
            && isNonZero(Reachable.isInteractable(object) ? 1 : 0))))
        {
            return intTable[1] != 0;
        }
        if (isNonZero(Inventory.isFull() ? 1 : 0))
        {
            int interacted = intTable[1];

            // Items offering both of the two actions
            List<Item> all = Inventory.getAll(item ->
            {
                String firstAction = stringTable[intTable[7]];
                String secondAction = stringTable[intTable[8]];
                int n = isNonZero(item.hasAction(s -> firstAction.equals(s)) ? 1 : 0)
                    && isNonZero(item.hasAction(s -> secondAction.equals(s)) ? 1 : 0)
                    ? intTable[3] : intTable[1];
                return (n & 1) != 0;
            });
            boolean hasMatches = isZero(all.isEmpty() ? 1 : 0);
            if (hasMatches)
            {
                for (int i = intTable[1]; lessThan(i,
                    Math.min(intTable[2], all.size())); ++i)
                {
                    all.get(i)
                        .interact(stringTable[intTable[1]]);
                    interacted = intTable[3];
                    Log.info(stringTable[intTable[3]],
                        all.get(i)
                            .getName());
                }
            }
            if (isNonZero(interacted))
            {
                return intTable[3] != 0;
            }

            List<Item> all2 = Inventory.getAll(item ->
            {
                String firstAction = stringTable[intTable[5]];
                String secondAction = stringTable[intTable[6]];
                int n = isNonZero(item.hasAction(s -> firstAction.equals(s)) ? 1 : 0)
                    && isNonZero(item.hasAction(s -> secondAction.equals(s)) ? 1 : 0)
                    ? intTable[3] : intTable[1];
                return (n & 1) != 0;
            });
            hasMatches = isZero(all2.isEmpty() ? 1 : 0);
            if (hasMatches)
            {
                for (int j = intTable[1]; lessThan(j,
                    Math.min(intTable[2], all2.size())); ++j)
                {
                    all2.get(j)
                        .interact(stringTable[intTable[4]]);
                }
                return intTable[3] != 0;
            }
        }
        nearest.interact(stringTable[intTable[2]]);
        return intTable[3] != 0;
    }

    @Inject
    protected GrabPickaxeTask(Client client, PluginContext context, TOAConfig config)
    {
        super(client, context, config);
    }
}
