package toa.tasks;

import com.google.inject.Inject;
import com.openosrs.client.util.WeaponMap;
import com.openosrs.client.util.WeaponStyle;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.Task;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.EquipmentInventorySlot;
import net.runelite.api.Item;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.coords.RegionPoint;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.game.Prices;
import net.unethicalite.api.game.Vars;
import net.unethicalite.api.items.Equipment;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;
import net.unethicalite.api.widgets.Prayers;
import net.unethicalite.client.Static;

public abstract class ToaBaseTask extends Task {
    private static final int TOA_REGION = 14160;
    private static final int MAX_QUEUE_SIZE = 500;
    private static final int TARGET_NPC_ANIMATION = 9685;
    private static String[] strings;

    private final Map<WorldPoint, WorldPoint> pathParents = new HashMap<>();

    @Inject
    protected TOAConfig config;
    @Inject
    protected SquireRennoVel plugin;
    @Inject
    protected RegionHelper regionHelper;
    @Inject
    protected LootTracker lootTracker;
    protected final Client client;

    static {
        initStrings();
    }

    public boolean isInToaInstance() {
        return isInMapRegion(TOA_REGION);
    }

    public boolean hasNearestNpc() {
        return getNearestTargetNpc() != null;
    }

    public boolean isNpcAnimating() {
        NPC npc = getNearestTargetNpc();
        return npc != null && npc.getAnimation() == TARGET_NPC_ANIMATION;
    }

    // 1 for melee weapons, larger values for the other weapon kinds
    public int getAttackRange() {
        Item weapon = Equipment.fromSlot(EquipmentInventorySlot.WEAPON);
        if (weapon == null) {
            return 1;
        }

        String name = weapon.getName().toLowerCase();

        if (name.contains(strings[3])) {
            return 5;
        }
        if (!name.contains(strings[4]) && !name.contains(strings[5]) && !name.contains(strings[6]) && !name.contains(strings[7])) {
            if (name.contains(strings[8])) {
                return 10;
            }
            if (!name.contains(strings[9]) && !name.contains(strings[10])) {
                return WeaponMap.StyleMap.getOrDefault(weapon.getId(), WeaponStyle.MELEE) == WeaponStyle.MELEE ? 1 : 5;
            }
            return 10;
        }
        return 8;
    }

    public NPC getNearestTargetNpc() {
        int[] npcIds = new int[4];
        npcIds[0] = 11761;
        npcIds[1] = 11762;
        npcIds[2] = 11763;
        npcIds[3] = 11764;
        return NPCs.getNearest(npcIds);
    }

    public void walkTo(WorldPoint target, Predicate<WorldPoint> filter) {
        if (!Reachable.isWalkable(target)) {
            return;
        }

        WorldPoint location = Players.getLocal().getWorldLocation();
        if (!filter.test(location)) {
            Movement.setDestination(target);
            return;
        }

        List<WorldPoint> path = findPath(location, target, filter);

        if (path.size() <= 1) {
            Movement.setDestination(target);
        } else {
            Movement.setDestination(path.get(1));
        }
    }

    public boolean clearRoutesOutsideInstance() {
        if (!Static.getClient().isInInstancedRegion()) {
            pathParents.clear();
            return false;
        }

        return !isInToaInstance() && !isInMapRegion(15698) && !isInMapRegion(14674) && !isInMapRegion(14162);
    }

    public boolean handleSpecialRestore() {
        if (client.getTickCount() - plugin.getPhase() < 5) {
            return false;
        }
        if (Prayers.getPoints() < 51) {
            Item potion = Inventory.getFirst(item -> ItemId.TEARS_OF_ELIDINIS.matches(item.getId())
                    || item.getName().contains(strings[21])
                    || item.getName().contains(strings[22])
                    || item.getName().contains(strings[23]));
            if (potion == null) {
                plugin.reset();
                return false;
            }
            potion.interact(strings[0]);
            if (Prayers.getPoints() < 30) {
                return true;
            }
        } else if (config.dehydration() && !hasBitFlagSet() && isInLobbyRegion()) {
            int[] itemIds = new int[2];
            itemIds[0] = 27341;
            itemIds[1] = 27339;
            Item supply = Inventory.getFirst(itemIds);
            if (supply != null) {
                supply.interact(strings[1]);
            }
        }

        // special attack energy, in tenths of a percent
        int specEnergy = Vars.getVarp(300);
        int requiredEnergy = hasBitFlagSet() ? 375 : 750;

        if (config.overlyDraining()) {
            requiredEnergy = hasBitFlagSet() ? 500 : 1000;
        }

        if (specEnergy < requiredEnergy) {
            plugin.reset();
            return false;
        }

        plugin.setReady(true);
        Item weapon = Equipment.fromSlot(EquipmentInventorySlot.WEAPON);
        if (weapon == null || weapon.getId() != 27291) {
            Item specWeapon = Inventory.getFirst(27291);
            if (specWeapon == null) {
                return false;
            }
            specWeapon.interact(strings[2]);
        }
        Combat.toggleSpec();

        lootTracker.recordLootTick();
        lootTracker.recordActionTick();

        plugin.setReady(false);
        plugin.setPhase(client.getTickCount());
        return true;
    }

    public int getVarpValue() {
        return Vars.getVarp(1683);
    }

    public int getVarbitValue() {
        return Vars.getBit(6099);
    }

    public boolean hasBitFlagSet() {
        return Vars.getBit(14361) > 0;
    }

    public boolean isInMapRegion(int regionId) {
        int[] mapRegions = client.getMapRegions();
        for (int region : mapRegions) {
            if (region == regionId) {
                return true;
            }
        }
        return false;
    }

    protected ToaBaseTask(Client client) {
        this.client = client;
    }

    protected void interactCheapestSupply() {
        Item cheapest = Inventory.getAll(item -> item.hasAction(strings[16]) && item.getName().contains(strings[17])).stream().filter(item -> item.hasAction(strings[15])).min(Comparator.comparingInt(item -> Prices.getItemPrice(item.getId()))).orElse(null);
        if (cheapest == null) {
            Log.info(strings[13]);
            return;
        }
        cheapest.interact(strings[14]);
    }

    protected void interactCheapestItem(Predicate<Item> filter) {
        Item cheapest = Inventory.getAll(item -> item.hasAction(strings[19]) && item.getName().contains(strings[20])).stream().filter(filter).filter(item -> item.hasAction(strings[18])).min(Comparator.comparingInt(item -> Prices.getItemPrice(item.getId()))).orElse(null);
        if (cheapest == null) {
            Log.info(strings[11]);
            return;
        }
        cheapest.interact(strings[12]);
    }

    private static String decrypt(String encoded, String key) {
        try {
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            MessageDigest digest = MessageDigest.getInstance("");
            keyBytes = digest.digest(keyBytes);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] data = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encoded, String key) {
        try {
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            MessageDigest digest = MessageDigest.getInstance("");
            keyBytes = digest.digest(keyBytes);
            byte[] desKey = Arrays.copyOf(keyBytes, 8);
            SecretKeySpec keySpec = new SecretKeySpec(desKey, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] data = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            char c = chars[i];

            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));

            ++keyIndex;
        }
        return String.valueOf(result);
    }

    // A* search over walkable tiles accepted by the filter
    private List<WorldPoint> findPath(WorldPoint start, WorldPoint target, Predicate<WorldPoint> filter) {
        Map<WorldPoint, WorldPoint> parents = new HashMap<>();
        Map<WorldPoint, Integer> costs = new HashMap<>();
        PriorityQueue<WorldPoint> queue = new PriorityQueue<>(Comparator.comparingInt(point -> costs.get(point) + point.distanceTo(target)));
        Set<WorldPoint> visited = new HashSet<>();
        queue.add(start);
        costs.put(start, 0);

        while (!queue.isEmpty()) {
            if (queue.size() > MAX_QUEUE_SIZE) {
                break;
            }

            WorldPoint current = queue.poll();
            visited.add(current);
            if (target.equals(current)) {
                break;
            }

            for (WorldPoint neighbour : current.createWorldArea(2).toWorldPointList()) {
                if (!visited.contains(neighbour) && neighbour.isInScene(client) && filter.test(neighbour)) {
                    if (Reachable.isObstacle(neighbour)) {
                        continue;
                    }

                    int cost = costs.get(current) + 1;
                    if (costs.containsKey(neighbour) && costs.get(neighbour) < cost) {
                        continue;
                    }

                    if (!neighbour.isInScene(client)) {
                        continue;
                    }
                    if (!neighbour.equals(current) && filter.test(neighbour)) {
                        if (!Reachable.isWalkable(neighbour)) {
                            continue;
                        }
                        costs.put(neighbour, cost);
                        parents.put(neighbour, current);
                        queue.add(neighbour);
                    }
                }
            }
        }
        if (!parents.containsKey(target)) {
            return Collections.emptyList();
        }
        List<WorldPoint> path = new LinkedList<>();
        WorldPoint node = target;
        while (!node.equals(start)) {
            path.add(node);
            if (parents.containsKey(node)) {
                node = parents.get(node);
            } else {
                break;
            }
        }

        path.add(start);
        Collections.reverse(path);

        return path;
    }

    public WorldPoint nearestInstancePoint(RegionPoint regionPoint) {
        Client client = Static.getClient();
        WorldPoint location = Players.getLocal().getWorldLocation();
        return WorldPoint.toLocalInstance(client, regionPoint.toWorld()).stream().min(Comparator.comparingInt(p -> p.distanceTo2D(location))).orElse(null);
    }

    public boolean isInLobbyRegion() {
        return isInMapRegion(15696) || isInMapRegion(15184);
    }

    private static void initStrings() {
        strings = new String[24];
        strings[0] = decrypt("", "");
        strings[1] = decrypt("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decrypt("", "");
        strings[6] = xorDecode("", "");
        strings[7] = xorDecode("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptDes("", "");
        strings[10] = xorDecode("", "");
        strings[11] = decryptDes("", "");
        strings[12] = decryptDes("", "");
        strings[13] = xorDecode("", "");
        strings[14] = xorDecode("", "");
        strings[15] = xorDecode("", "");
        strings[16] = decryptDes("", "");
        strings[17] = decryptDes("", "");
        strings[18] = decrypt("", "");
        strings[19] = decrypt("", "");
        strings[20] = decryptDes("", "");
        strings[21] = decrypt("", "");
        strings[22] = decryptDes("", "");
        strings[23] = xorDecode("", "");
    }
}
