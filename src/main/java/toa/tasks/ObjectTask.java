package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.api.Locatable;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Reachable;

public abstract class ObjectTask extends BaseTask {
    private static final int REGION_ID = 15186;
    private static int[] intTable;
    private static String[] stringTable;

    static {
        ObjectTask.initInts();
        ObjectTask.initStrings();
    }

    @Override
    public boolean isNpcNearby() {
        return isAtMost(TileObjects.getAll(ObjectTask.stringTable[ObjectTask.intTable[2]]).size(), ObjectTask.intTable[3]);
    }

    private static void initInts() {
        ObjectTask.intTable = new int[22];
        ObjectTask.intTable[0] = 15186;
        ObjectTask.intTable[1] = 1;
        ObjectTask.intTable[2] = 0;
        ObjectTask.intTable[3] = 3;
        ObjectTask.intTable[4] = 2;
        ObjectTask.intTable[5] = 27297;
        ObjectTask.intTable[6] = 4;
        ObjectTask.intTable[7] = 5;
        ObjectTask.intTable[8] = 6;
        ObjectTask.intTable[9] = 7;
        ObjectTask.intTable[10] = 8;
        ObjectTask.intTable[11] = 9;
        ObjectTask.intTable[12] = 10;
        ObjectTask.intTable[13] = 11;
        ObjectTask.intTable[14] = 12;
        ObjectTask.intTable[15] = 13;
        ObjectTask.intTable[16] = 14;
        ObjectTask.intTable[17] = 15;
        ObjectTask.intTable[18] = 16;
        ObjectTask.intTable[19] = 17;
        ObjectTask.intTable[20] = 18;
        ObjectTask.intTable[21] = 19;
    }

    @Override
    public void walkTo(WorldPoint location, Predicate<WorldPoint> blockedTileChecker) {
        final String[] array = new String[ObjectTask.intTable[1]];
        array[ObjectTask.intTable[2]] = ObjectTask.stringTable[ObjectTask.intTable[10]];
        // tiles occupied by the matching objects are collected once, before pathing
        final Set<WorldPoint> objectTiles = TileObjects.getAll(array).stream().map(Locatable::getWorldLocation).collect(Collectors.toSet());
        super.walkTo(location, tile -> !objectTiles.contains(tile) && blockedTileChecker.test(tile));
    }

    @Override
    public int getRegionId() {
        return ObjectTask.REGION_ID;
    }

    protected WorldPoint nearestFreeTile(final WorldPoint source, final WorldPoint destination) {
        return source.toWorldArea().offset(ObjectTask.intTable[4]).toWorldPointList().stream().filter(tile -> !this.hasObjectAt(tile)).filter(tile -> !tile.equals(source)).min(Comparator.comparingInt(value -> value.distanceTo(destination))).orElse(destination);
    }

    private static String decryptDes(String cipherText, String key) {
        try {
            final MessageDigest md = MessageDigest.getInstance("");
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(md.digest(key.getBytes(StandardCharsets.UTF_8)), ObjectTask.intTable[10]),
                    "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ObjectTask.intTable[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isAtMost(final int n, final int n2) {
        return n <= n2;
    }

    public abstract boolean runTask();

    private static boolean isGreater(final int n, final int n2) {
        return n > n2;
    }

    // string constants are stored encoded and decoded once at class load
    private static void initStrings() {
        ObjectTask.stringTable = new String[ObjectTask.intTable[21]];
        ObjectTask.stringTable[ObjectTask.intTable[2]] = decryptCipher("", "");
        ObjectTask.stringTable[ObjectTask.intTable[1]] = decryptCipher("", "");
        ObjectTask.stringTable[ObjectTask.intTable[4]] = decryptCipher("", "");
        ObjectTask.stringTable[ObjectTask.intTable[3]] = decryptDes("", "");
        ObjectTask.stringTable[ObjectTask.intTable[6]] = decryptDes("", "");
        ObjectTask.stringTable[ObjectTask.intTable[7]] = decryptXor("", "");
        ObjectTask.stringTable[ObjectTask.intTable[8]] = decryptCipher("", "");
        ObjectTask.stringTable[ObjectTask.intTable[9]] = decryptXor("", "");
        ObjectTask.stringTable[ObjectTask.intTable[10]] = decryptCipher("", "");
        ObjectTask.stringTable[ObjectTask.intTable[11]] = decryptCipher("", "");
        ObjectTask.stringTable[ObjectTask.intTable[12]] = decryptDes("", "");
        ObjectTask.stringTable[ObjectTask.intTable[13]] = decryptXor("", "");
        ObjectTask.stringTable[ObjectTask.intTable[14]] = decryptDes("", "");
        ObjectTask.stringTable[ObjectTask.intTable[15]] = decryptCipher("", "");
        ObjectTask.stringTable[ObjectTask.intTable[16]] = decryptXor("", "");
        ObjectTask.stringTable[ObjectTask.intTable[17]] = decryptCipher("", "");
        ObjectTask.stringTable[ObjectTask.intTable[18]] = decryptDes("", "");
        ObjectTask.stringTable[ObjectTask.intTable[19]] = decryptCipher("", "");
        ObjectTask.stringTable[ObjectTask.intTable[20]] = decryptCipher("", "");
    }

    private static String decryptXor(final String s, final String s2) {
        final String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = ObjectTask.intTable[2];
        for (final char c : s3.toCharArray()) {
            sb.append((char) (c ^ charArray[n++ % charArray.length]));
        }
        return String.valueOf(sb);
    }

    @Override
    public boolean isBossTargeted() {
        return !this.isNpcNearby();
    }

    public void moveTo(final WorldPoint destination) {
        this.walkTo(destination, tile -> ObjectTask.intTable[1] != 0);
    }

    @Override
    public boolean handleNpcOrDialog() {
        if (super.handleNpcOrDialog()) {
            return ObjectTask.intTable[1] != 0;
        }
        final String[] array = new String[ObjectTask.intTable[1]];
        array[ObjectTask.intTable[2]] = ObjectTask.stringTable[ObjectTask.intTable[8]];
        final TileObject nearest = TileObjects.getNearest(array);
        if (nearest != null) {
            nearest.interact(ObjectTask.stringTable[ObjectTask.intTable[9]]);
            return ObjectTask.intTable[1] != 0;
        }
        return ObjectTask.intTable[2] != 0;
    }

    private static String decryptCipher(final String s, final String s2) {
        try {
            final MessageDigest instance = MessageDigest.getInstance("");
            final SecretKeySpec secretKeySpec = new SecretKeySpec(instance.digest(s2.getBytes(StandardCharsets.UTF_8)),
                    "");
            final Cipher instance2 = Cipher.getInstance("");
            instance2.init(ObjectTask.intTable[4], secretKeySpec);
            return new String(instance2.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    protected boolean hasObjectAt(final WorldPoint tile) {
        final String[] array = new String[ObjectTask.intTable[1]];
        array[ObjectTask.intTable[2]] = ObjectTask.stringTable[ObjectTask.intTable[11]];
        return TileObjects.getFirstAt(tile, array) != null;
    }

    @Inject
    protected ObjectTask(final Client client, final PluginContext pluginContext, final TOAConfig toaConfig) {
        super(client, pluginContext, toaConfig);
    }

    @Override
    public boolean execute() {
        final String[] array = new String[ObjectTask.intTable[1]];
        array[ObjectTask.intTable[2]] = ObjectTask.stringTable[ObjectTask.intTable[1]];
        final TileObject nearest = TileObjects.getNearest(array);
        final TileObject nearest2 = TileObjects.getNearest(tileObject -> nearest != null && tileObject.getWorldX() < nearest.getWorldX() && tileObject.getName().equals(ObjectTask.stringTable[ObjectTask.intTable[20]]) && isGreater(tileObject.getWorldX(), client.getLocalPlayer().getWorldX()));
        if (nearest2 != null) {
            nearest2.interact(ObjectTask.stringTable[ObjectTask.intTable[4]]);
            return ObjectTask.intTable[1] != 0;
        }
        final int[] ids = new int[ObjectTask.intTable[1]];
        ids[ObjectTask.intTable[2]] = ObjectTask.intTable[5];
        if (!Inventory.contains(ids)) {
            if (Inventory.isFull()) {
                this.interactCheapestItem(item -> !item.getName().contains(ObjectTask.stringTable[ObjectTask.intTable[19]]));
                return ObjectTask.intTable[1] != 0;
            }
            final TileObject nearest3 = TileObjects.getNearest(object -> object.getName().equals(ObjectTask.stringTable[ObjectTask.intTable[18]]) && Reachable.isInteractable(object));
            if (nearest3 != null) {
                nearest3.interact(ObjectTask.stringTable[ObjectTask.intTable[3]]);
                return ObjectTask.intTable[1] != 0;
            }
        }
        if (!Inventory.contains(item2 -> item2.getName().toLowerCase().contains(ObjectTask.stringTable[ObjectTask.intTable[16]]) && !item2.getName().contains(ObjectTask.stringTable[ObjectTask.intTable[17]]))) {
            if (Inventory.isFull()) {
                this.interactCheapestItem(item3 -> !item3.getName().contains(ObjectTask.stringTable[ObjectTask.intTable[15]]));
                return ObjectTask.intTable[1] != 0;
            }
            final TileObject nearest4 = TileObjects.getNearest(object2 -> object2.getName().equals(ObjectTask.stringTable[ObjectTask.intTable[14]]) && Reachable.isInteractable(object2));
            if (nearest4 != null) {
                nearest4.interact(ObjectTask.stringTable[ObjectTask.intTable[6]]);
                return ObjectTask.intTable[1] != 0;
            }
        }
        if (Inventory.isFull()) {
            final int[] ids2 = new int[ObjectTask.intTable[1]];
            ids2[ObjectTask.intTable[2]] = ObjectTask.intTable[5];
            if (!Inventory.contains(ids2)
                    || !Inventory.contains(item4 -> item4.getName().toLowerCase().contains(ObjectTask.stringTable[ObjectTask.intTable[13]]))) {
                final Item first = Inventory.getFirst(item5 -> {
                    final String[] array2 = new String[ObjectTask.intTable[1]];
                    array2[ObjectTask.intTable[2]] = ObjectTask.stringTable[ObjectTask.intTable[12]];
                    return item5.hasAction(array2);
                });
                if (first != null) {
                    first.interact(ObjectTask.stringTable[ObjectTask.intTable[7]]);
                    return ObjectTask.intTable[1] != 0;
                }
            }
        }
        return this.runTask();
    }
}
