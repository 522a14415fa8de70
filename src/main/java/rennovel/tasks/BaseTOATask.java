package rennovel.tasks;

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

public abstract class BaseTOATask extends Task {

    @Inject
    protected   TaskSettings actions;
    @Inject
    protected   TOAConfig config;
    protected final Client client;
  private final Map<WorldPoint, WorldPoint> worldPointParents = new HashMap<>();
    protected BaseTOATask(Client client) {
        this.client = client;
    }
    private static String[] stringTable;
    private static int[] intConstants;
    private static final int regionId;

    static {
        initIntTable();
        initStringTable();
        regionId = intConstants[17];
    }
    @Inject
  protected RegionLocator specialState;
  @Inject protected SquireRennoVel plugin;
  private static final int npcAnimationId;
  private static final int queueLimit;
    public  WorldPoint toLocalWorldPoint(RegionPoint point)
    {
        Client client = Static.getClient();
        var playerLocation = Players.getLocal().getWorldLocation();
        return WorldPoint.toLocalInstance(client, point.toWorld())
                .stream()
                .min(Comparator.comparingInt(p -> p.distanceTo2D(playerLocation)))
                .orElse(null);
    }

    public int getBitValue() {
    return Vars.getBit(intConstants[3]);
  }
    public boolean hasMapRegion(int mapRegion) {
    int[] currentMapRegions = client.getMapRegions();
    for (int region :
        currentMapRegions) {
      if (region == mapRegion) {
                return intConstants[1] != 0;
      }
    }
        return intConstants[0] != 0;
  }
    protected void useCheapestItem()
    {
        net.runelite.api.Item cheapestItem = Inventory.getAll(item -> item.hasAction(stringTable[intConstants[40]])
                && (item.getName().contains(stringTable[intConstants[41]])))
                .stream()
                .filter(item -> item.hasAction(stringTable[intConstants[39]]))
                .min(Comparator.comparingInt(item -> Prices.getItemPrice(item.getId())))
                .orElse(null);

        if (cheapestItem == null)
        {
            Log.info(stringTable[intConstants[37]]);
            return;
        }

        cheapestItem.interact(stringTable[intConstants[38]]);
    }

  public boolean isInValidRegion()
  {
        if (!Static.getClient().isInInstancedRegion()) {
            worldPointParents.clear();
            return intConstants[0] != 0;
        }

        if (!isInSpecialRegion()
                && !hasMapRegion(intConstants[18])
                && !hasMapRegion(intConstants[19])
                && !hasMapRegion(intConstants[20])) {
            return intConstants[1] != 0;
        }

        return intConstants[0] != 0;
    }

  public void walkTo(WorldPoint destination, Predicate<WorldPoint> isWalkable) {
        if (!Reachable.isWalkable(destination)) {
      return;
    }

        WorldPoint currentPosition = Players.getLocal().getWorldLocation();

        if (!isWalkable.test(currentPosition)) {
      Movement.setDestination(destination);
      return;
    }

    List<WorldPoint> path = findPath(currentPosition, destination, isWalkable);

        if (path.size() <= intConstants[1]) {
      Movement.setDestination(destination);
      return;
    }

        Movement.setDestination(path.get(intConstants[1]));
    }

  // A* search over scene tiles; stops expanding once the open set grows past queueLimit.
  private List<WorldPoint> findPath(
      WorldPoint start, WorldPoint goal, Predicate<WorldPoint> isWalkable) {
        Map<WorldPoint, WorldPoint> cameFrom = new HashMap<>();
        Map<WorldPoint, Integer> costSoFar = new HashMap<>();
        PriorityQueue<WorldPoint> queue =
                new PriorityQueue<>(Comparator.comparingInt(p -> costSoFar.get(p) + p.distanceTo(goal)));
        Set<WorldPoint> visited = new HashSet<>();

        queue.add(start);
        costSoFar.put(start, intConstants[0]);

        while (!queue.isEmpty()) {
            if (queue.size() > queueLimit) {
                break;
            }

            WorldPoint current = queue.poll();
            visited.add(current);

            if (goal.equals(current)) {
                break;
            }

            for (WorldPoint neighbor : current.createWorldArea(intConstants[8]).toWorldPointList()) {
                if (visited.contains(neighbor)
                        || !neighbor.isInScene(client)
                        || !isWalkable.test(neighbor)) {
                    continue;
                }

                if (Reachable.isObstacle(neighbor)) {
                    continue;
                }

                int newCost = costSoFar.get(current) + intConstants[1];
                if (costSoFar.containsKey(neighbor)
                        && newCost > costSoFar.get(neighbor)) {
                    continue;
                }

                if (!neighbor.isInScene(client)) {
                    continue;
                }

                if (!neighbor.equals(current)
                        && isWalkable.test(neighbor)) {
                    if (!Reachable.isWalkable(neighbor)) {
                        continue;
                    }
                    costSoFar.put(neighbor, newCost);
                    cameFrom.put(neighbor, current);
                    queue.add(neighbor);
                }
            }
        }
        if (!cameFrom.containsKey(goal)) {
            return Collections.emptyList();
        }

        List<WorldPoint> path = new LinkedList<>();
        WorldPoint current = goal;

        while (!current.equals(start)) {
            path.add(current);
            if (!cameFrom.containsKey(current)) {
                break;
            }
            current = cameFrom.get(current);
        }

        path.add(start);
        Collections.reverse(path);
        return path;
    }



    public boolean isSpecialActive() {
    return Vars.getBit(intConstants[4]) > 0;
  }

    public boolean hasNearbyNpc() {
    return getNearestNpc() != null;
  }

    public int getWeaponStyle() {

        Item weapon = Equipment.fromSlot(EquipmentInventorySlot.WEAPON);

        if (weapon == null) {
            return intConstants[1];
        }

    String weaponName = weapon.getName().toLowerCase();

        if (weaponName.contains(stringTable[intConstants[27]])) {
            return intConstants[5];
        }
        else if (!weaponName.contains(stringTable[intConstants[23]])
                && !weaponName.contains(stringTable[intConstants[5]])
                && !weaponName.contains(stringTable[intConstants[30]])
                && !weaponName.contains(stringTable[intConstants[31]])) {
            if (weaponName.contains(stringTable[intConstants[32]])) {
                return intConstants[33];
            }

            if (!weaponName.contains(stringTable[intConstants[34]])
                    && !weaponName.contains(stringTable[intConstants[33]])) {
        WeaponStyle weaponStyle =
            WeaponMap.StyleMap.getOrDefault(weapon.getId(), WeaponStyle.MELEE);
                return weaponStyle.equals(
                WeaponStyle.MELEE)
            ? intConstants[1]
            : intConstants[5];
      } else {
                return intConstants[33];
      }
    } else {
            return intConstants[32];
    }
  }


  public int getSpecialVarp() {
    return Vars.getVarp(intConstants[2]);
  }

  public NPC getNearestNpc() {
    return NPCs.getNearest(
        intConstants[24], intConstants[25], intConstants[26], intConstants[28]);
  }

    public boolean isNpcAnimating() {
    NPC npc = getNearestNpc();
        return npc != null
                && npc.getAnimation() == npcAnimationId;
  }
    public boolean isOutsideRegions() {
        return hasMapRegion(intConstants[21])
                || hasMapRegion(intConstants[22]);
    }

    public boolean isInSpecialRegion() {
        return hasMapRegion(regionId);
    }
    public boolean handleSpecialAttack()
    {
        if (client.getTickCount() - plugin.getLastSpecialTick() < intConstants[5]) {
            return intConstants[0] != 0;
        }

        if (Prayers.getPoints() < intConstants[6]) {
            Item ppot = Inventory.getFirst(item -> SupplyItem.TEARS_OF_ELIDINIS.hasId(item.getId())
                    || item.getName().contains(stringTable[intConstants[45]])
                    || item.getName().contains(stringTable[intConstants[46]])
                    || item.getName().contains(stringTable[intConstants[47]]));

            if (ppot == null) {
                plugin.cancelSpecialAttack();
                return intConstants[0] != 0;
            }

            ppot.interact(stringTable[intConstants[0]]);

            if (Prayers.getPoints() < intConstants[7]) {
                return intConstants[1] != 0;
            }
        } else if (config.dehydration()
                && !isSpecialActive()
                && isOutsideRegions()) {
            Item dose =
                    Inventory.getFirst(intConstants[9], intConstants[10]);
            if (dose != null) {
                dose.interact(stringTable[intConstants[1]]);
            }
        }

        int specialVarp = Vars.getVarp(intConstants[11]);

        int minSpecialValue =
                isSpecialActive() ? intConstants[12] : intConstants[13];

        if (config.overlyDraining()) {
            minSpecialValue =
                    isSpecialActive() ? intConstants[14] : intConstants[15];
        }

        if (specialVarp < minSpecialValue) {
            plugin.cancelSpecialAttack();
            return intConstants[0] != 0;
        }

        plugin.setSpecialAttacking(intConstants[1] != 0);

        Item weapon = Equipment.fromSlot(EquipmentInventorySlot.WEAPON);

        if (weapon == null
                || weapon.getId() != intConstants[16]) {
            Item overload =
                    Inventory.getFirst(intConstants[16]);

            if (overload == null) {
                return intConstants[0] != 0;
            }

            overload.interact(stringTable[intConstants[8]]);
        }

        Combat.toggleSpec();
        actions.performSpecialAttack();
        actions.finishSpecialAttack();

        plugin.setSpecialAttacking(intConstants[0] != 0);
        plugin.setLastSpecialTick(client.getTickCount());

        return intConstants[1] != 0;
    }



    protected void useCheapestItemMatching(Predicate<Item> predicate)
    {
        net.runelite.api.Item cheapestItem = Inventory.getAll(item -> item.hasAction(stringTable[intConstants[43]]) && item.getName().contains(stringTable[intConstants[44]]))
                .stream()
                .filter(predicate)
                .filter(item -> item.hasAction(stringTable[intConstants[42]]))
                .min(Comparator.comparingInt(item -> Prices.getItemPrice(item.getId())))
                .orElse(null);

        if (cheapestItem == null)
        {
            Log.info(stringTable[intConstants[35]]);
            return;
        }
        cheapestItem.interact(stringTable[intConstants[36]]);
    }
    static {
        npcAnimationId = intConstants[29];
        queueLimit = intConstants[14];
    }
    private static void initStringTable() {
        stringTable = new String[intConstants[48]];
        stringTable[intConstants[0]] = decryptCipher("", "");
        stringTable[intConstants[1]] = decodeBase64Xor("", "");
        stringTable[intConstants[8]] = decryptDes("", "");
        stringTable[intConstants[27]] = decryptCipher("", "");
        stringTable[intConstants[23]] = decryptDes("", "");
        stringTable[intConstants[5]] = decodeBase64Xor("", "");
        stringTable[intConstants[30]] = decryptDes("", "");
        stringTable[intConstants[31]] = decryptDes("", "");
        stringTable[intConstants[32]] = decryptDes("", "");
        stringTable[intConstants[34]] = decodeBase64Xor("", "");
        stringTable[intConstants[33]] = decryptCipher("", "");
        stringTable[intConstants[35]] = decodeBase64Xor("",
                "");
        stringTable[intConstants[36]] = decryptDes("", "");
        stringTable[intConstants[37]] = decryptDes("",
                "");
        stringTable[intConstants[38]] = decodeBase64Xor("", "");
        stringTable[intConstants[39]] = decryptCipher("", "");
        stringTable[intConstants[40]] = decryptCipher("", "");
        stringTable[intConstants[41]] = decodeBase64Xor("", "");
        stringTable[intConstants[42]] = decryptCipher("", "");
        stringTable[intConstants[43]] = decodeBase64Xor("", "");
        stringTable[intConstants[44]] = decryptDes("", "");
        stringTable[intConstants[45]] = decryptDes("", "");
        stringTable[intConstants[46]] = decodeBase64Xor("", "");
        stringTable[intConstants[47]] = decryptCipher("", "");
    }
    private static boolean isSame(Object o, Object o1) {
        return o == o1;
    }

    private static boolean isZero(int i) {
        return i == 0;
    }

    private static boolean isTrue(int i) {
        return i != 0;
    }

    private static boolean isGreaterThan(int i, int i1) {
        return i > i1;
    }

    private static boolean isLessThan(int i, int i1) {
        return i < i1;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    private static boolean isLessOrEqual(int i, int i1) {
        return i <= i1;
    }

    private static boolean isNotEqual(int i, int i1) {
        return i != i1;
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    private static boolean isPositive(int i) {
        return i > 0;
    }

    private static boolean isEqual(int i, int i1) {
        return i == i1;
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[32]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[8], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initIntTable() {
        intConstants = new int[49];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 1683;
        intConstants[3] = 6099;
        intConstants[4] = 14361;
        intConstants[5] = 5;
        intConstants[6] = 51;

        intConstants[7] = 30;
        intConstants[8] = 2;
        intConstants[9] = 27341;
        intConstants[10] = 27339;
        intConstants[11] = 300;
        intConstants[12] = 375;
        intConstants[13] = 750;
        intConstants[14] = 500;
        intConstants[15] = 1000;

        intConstants[16] = 27291;
        intConstants[17] = 14160;
        intConstants[18] = 15698;
        intConstants[19] = 14674;
        intConstants[20] = 14162;
        intConstants[21] = 15696;
        intConstants[22] = 15184;
        intConstants[23] = 4;
        intConstants[24] = 11761;
        intConstants[25] = 11762;
        intConstants[26] = 11763;
        intConstants[27] = 3;
        intConstants[28] = 11764;
        intConstants[29] = 9685;
        intConstants[30] = 6;
        intConstants[31] = 7;
        intConstants[32] = 8;
        intConstants[33] = 10;
        intConstants[34] = 9;
        intConstants[35] = 11;
        intConstants[36] = 12;
        intConstants[37] = 13;
        intConstants[38] = 14;
        intConstants[39] = 15;
        intConstants[40] = 16;
        intConstants[41] = 17;
        intConstants[42] = 18;
        intConstants[43] = 19;
        intConstants[44] = 20;
        intConstants[45] = 21;
        intConstants[46] = 22;
        intConstants[47] = 23;
        intConstants[48] = 24;
    }
    private static String decodeBase64Xor(String encoded, String key) {
        byte[] decodedBytes = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
        String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;

        for (char c : decodedString.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }

        return String.valueOf(result);
    }

    private static String decryptCipher(String encrypted, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[8], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }




}
