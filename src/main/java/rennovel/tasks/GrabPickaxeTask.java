package rennovel.tasks;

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

@TaskDesc(
        name = "Grabbing Pickaxe",
        priority = 100,
        blocking = true
)
public class GrabPickaxeTask extends ToaTask {

    private static int[] constants;

    // decoded once when the class is loaded
    private static String[] stringTable;

    private static void initConstants() {
        constants = new int[11];
        constants[0] = 14440;
        constants[1] = 0;
        constants[2] = 3;
        constants[3] = 1;
        constants[4] = 2;
        constants[5] = 4;
        constants[6] = 5;
        constants[7] = 6;
        constants[8] = 7;
        constants[9] = 45468;
        constants[10] = 8;
    }

    private static String decryptDes(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), GrabPickaxeTask.constants[0x95 ^ 0x9F]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(GrabPickaxeTask.constants[0x8C ^ 0x88], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initStringTable() {
        stringTable = new String[GrabPickaxeTask.constants[0xB8 ^ 0xB2]];
        stringTable[GrabPickaxeTask.constants[0x99 ^ 0x98]] = decryptWithDigestKey("", "");
        stringTable[GrabPickaxeTask.constants[3]] = xorDecode("", "");
        stringTable[GrabPickaxeTask.constants[0x73 ^ 0x77]] = xorDecode("", "");
        stringTable[GrabPickaxeTask.constants[2]] = decryptDes("", "");
        stringTable[GrabPickaxeTask.constants[0x5E ^ 0x5B]] = decryptWithDigestKey("", "");
        stringTable[GrabPickaxeTask.constants[6]] = decryptDes("", "");
        stringTable[GrabPickaxeTask.constants[7]] = xorDecode("", "");
        stringTable[GrabPickaxeTask.constants[0x70 ^ 0x78]] = xorDecode("", "");
    }

    @Inject
    protected GrabPickaxeTask(final Client client, final TaskContext taskContext, final TOAConfig toaConfig) {
        super(client, taskContext, toaConfig);
    }

    private static String decryptWithDigestKey(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(GrabPickaxeTask.constants[0x35 ^ 0x31], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static boolean isZero(final int n) {
        return n == 0;
    }

    @Override
    public boolean execute() {
        if (isZero(Vars.getBit(GrabPickaxeTask.constants[0xBB ^ 0xBB]))) {
            return GrabPickaxeTask.constants[0x8 ^ 0x9] != 0;
        }
        final TileObject nearest = TileObjects.getNearest(tileObject -> (tileObject.getId() == GrabPickaxeTask.constants[9] && isNonZero(Reachable.isInteractable(tileObject) ? 1 : 0)) ? (GrabPickaxeTask.constants[3] != 0) : (GrabPickaxeTask.constants[0x28 ^ 0x29] != 0));
        if (isNull(nearest)) {
            return GrabPickaxeTask.constants[0xD ^ 0xC] != 0;
        }
        if (isNonZero(Inventory.isFull() ? 1 : 0)) {
            int n = GrabPickaxeTask.constants[1];
            final List<Item> all = Inventory.getAll(item -> (isNonZero(item.hasAction(action -> GrabPickaxeTask.stringTable[GrabPickaxeTask.constants[0x14 ^ 0x13]].equals(action)) ? 1 : 0) && isNonZero(item.hasAction(action -> GrabPickaxeTask.stringTable[GrabPickaxeTask.constants[0x54 ^ 0x5C]].equals(action)) ? 1 : 0)) ? (GrabPickaxeTask.constants[3] != 0) : (GrabPickaxeTask.constants[0x5F ^ 0x5E] != 0));
            if (isZero(all.isEmpty() ? 1 : 0)) {
                for (int i = GrabPickaxeTask.constants[0x68 ^ 0x69]; lessThan(i, Math.min(GrabPickaxeTask.constants["  ".length()], all.size())); ++i) {
                    all.get(i).interact(GrabPickaxeTask.stringTable[GrabPickaxeTask.constants[0x14 ^ 0x15]]);
                    n = GrabPickaxeTask.constants["   ".length()];
                    Log.info(GrabPickaxeTask.stringTable[GrabPickaxeTask.constants["   ".length()]], all.get(i).getName());
                }
            }
            if (isNonZero(n)) {
                return GrabPickaxeTask.constants["   ".length()] != 0;
            }
            final List<Item> all2 = Inventory.getAll(item2 -> (isNonZero(item2.hasAction(action -> GrabPickaxeTask.stringTable[GrabPickaxeTask.constants[5]].equals(action)) ? 1 : 0) && isNonZero(item2.hasAction(action -> GrabPickaxeTask.stringTable[GrabPickaxeTask.constants[6]].equals(action)) ? 1 : 0)) ? (GrabPickaxeTask.constants[3] != 0) : (GrabPickaxeTask.constants[0x7B ^ 0x7A] != 0));
            if (isZero(all2.isEmpty() ? 1 : 0)) {
                for (int j = GrabPickaxeTask.constants[1]; lessThan(j, Math.min(GrabPickaxeTask.constants["  ".length()], all2.size())); ++j) {
                    all2.get(j).interact(GrabPickaxeTask.stringTable[GrabPickaxeTask.constants[0x57 ^ 0x53]]);
                }
                return GrabPickaxeTask.constants["   ".length()] != 0;
            }
        }
        nearest.interact(GrabPickaxeTask.stringTable[GrabPickaxeTask.constants["  ".length()]]);
        return GrabPickaxeTask.constants["   ".length()] != 0;
    }

    private static boolean isNonZero(final int n) {
        return n != 0;
    }

    private static boolean lessThan(final int n, final int n2) {
        return n < n2;
    }

    static {
        initConstants();
        initStringTable();
    }

    private static String xorDecode(String s, final String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = GrabPickaxeTask.constants[0x94 ^ 0x95];
        for (final char c : s.toCharArray()) {
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }
}
