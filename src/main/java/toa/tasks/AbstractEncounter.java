package toa.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Projectile;
import net.runelite.api.TileObject;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Projectiles;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Reachable;
import net.unethicalite.api.widgets.Dialog;

@SuppressWarnings("ALL")
public abstract class AbstractEncounter extends BaseTask
{
    private static final int[] npcIds = {11730, 11732};
    private static final int[] objectIds = {45570, 45572, 45573, 45576, 45575, 45571, 45570, 45574};
    protected static final int jugNpcId = 11737;

    // Encrypted string table, decoded once when the class is loaded
    private static String[] strings;

    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptWithCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void loadStrings() {
        strings = new String[10];
        strings[0] = decryptDes("", "");
        strings[1] = decryptXor("", "");
        strings[2] = decryptWithCipher("", "");
        strings[3] = decryptWithCipher("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decryptDes("", "");
        strings[6] = decryptDes("", "");
        strings[7] = decryptXor("", "");
        strings[8] = decryptWithCipher("", "");
        strings[9] = decryptWithCipher("", "");
    }
    
    static {
        loadStrings();
    }
    
    private final CombatMode phase;

    @Override
    public boolean isEncounterPresent() {
        return !isNull(NPCs.getNearest(firstNpcId, secondNpcId));
    }

    @Override
    public boolean handleStart() {
        if (super.handleStart()) {
            return true;
        }

        if (Dialog.isOpen() && Dialog.canContinue()) {
            Dialog.continueSpace();
            return true;
        }

        NPC npc = NPCs.getNearest(strings[2], strings[3]);
        if (isNull(npc)) {
            return false;
        }

        if (!Reachable.isInteractable(npc)) {
            TileObject nearestObject = TileObjects.getNearest(strings[4]);
            if (isNull(nearestObject)) {
                return false;
            }
            nearestObject.interact(strings[5]);
            return true;
        }

        EntityState.reset();

        if (npc.hasAction(strings[6])) {
            npc.interact(strings[7]);
        } else {
            npc.interact(strings[8]);
        }

        return true;
    }

    @Override
    public boolean isNotAttackPhase() {
        return (getPhase() != CombatMode.ATTACK);
    }

    @Override
    public boolean isTargetingEncounterNpc() {
        for (int id : npcIds) {
            if (getTargetId() == id) return true;
        }
        return false;
    }

    @Override
    public int getRegionId() {
        return regionId;
    }

    @Override
    public boolean shouldRun() {
        if (getPhase() != phase && !isNull(phase)) return false;
        return shouldRunPhase();
    }

    public abstract boolean shouldRunPhase();

    @Override
    public boolean useNearestObject() {
        TileObject nearestObject = TileObjects.getNearest(strings[0]);
        if (isNull(nearestObject)) return false;
        nearestObject.interact(strings[1]);
        return true;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    protected AbstractEncounter(Client client, ToaGearSwapper gearSwapper, TOAConfig config, CombatMode phase) {
        super(client, gearSwapper, config);
        this.phase = phase;
    }

    protected AbstractEncounter(Client client, ToaGearSwapper gearSwapper, TOAConfig config) {
        super(client, gearSwapper, config);
        this.phase = null;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSwapSetup() {
        return ConfigHolder.gearSwapZebak();
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getSpecGearSetup() {
        return ConfigHolder.specGearZebak();
    }

    protected static final int waveNpcId = 11738;
    private static final int firstNpcId = 11659;
    private static final int targetNpcId = 11743;
    private static final int regionId = 15700;
    private static final int secondNpcId = 11689;
    private static final int projectileId = 2194;
    private static final int secondProjectileId = 1555;
    private static final int auxObjectId = 377;

    public List<NPC> getNpcsById() {
        return NPCs.getAll(waveNpcId);
    }

    public boolean isAdjacentTo(WorldPoint point) {
        NPC nearestNpc = getNearestNpc();
        WorldArea npcArea = nearestNpc.getWorldArea();
        return !hasObjectAt(point) &&
                !npcArea.isInMeleeDistance(point) &&
                npcArea.distanceTo2D(point) > 1;
    }

    public List<Projectile> getProjectiles() {
        return Projectiles.getAll(secondProjectileId, projectileId);
    }

    public WorldPoint findWalkableNear(WorldPoint location, WorldPoint around) {
        return findWalkable(location, around, w -> true);
    }

    public WorldPoint findWalkable(WorldPoint location, WorldPoint around, Predicate<WorldPoint> pathCondition) {
        return findClosestReachable(location, around, pathCondition, Comparator.comparingInt(x -> x.distanceTo(around)));
    }

    public CombatMode getPhase() {
        NPC wave = NPCs.getNearest(waveNpcId);
        if (!isNull(wave)) return CombatMode.WAVE;

        NPC jug = NPCs.getNearest(jugNpcId);
        if (!isNull(jug)) return CombatMode.JUG;

        return CombatMode.ATTACK;
    }

    public WorldPoint findClosestReachable(WorldPoint location, WorldPoint around, Predicate<WorldPoint> pathCondition, Comparator<WorldPoint> sorting) {
        List<TileObject> objects = getTileObjects();
        WorldArea area = location.toWorldArea().offset(2);

        if (containsObjectAt(objects, around)) return around;

        WorldArea npcArea = getNearestNpc().getWorldArea();

        return area.toWorldPointList().stream()
                .filter(x -> !containsObjectAt(objects, x))
                .filter(x -> !x.equals(location))
                .filter(Reachable::isWalkable)
                .filter(x -> !npcArea.isInMeleeDistance(x))
                .filter(x -> npcArea.distanceTo2D(x) > 1)
                .filter(x -> location.pathTo(client, x).stream()
                        .allMatch(pathCondition)
                )
                .min(sorting)
                .orElse(around);
    }

    public boolean containsObjectAt(List<TileObject> tileObjects, WorldPoint point) {
        return tileObjects.stream()
                .anyMatch(x -> x.getWorldLocation().equals(point));
    }

    public boolean hasObjectAt(WorldPoint point) {
        return this.getTileObjects()
                .stream()
                .anyMatch(object -> object.getWorldLocation().equals(point));
    }

    public List<TileObject> getTileObjects() {
        return TileObjects.getAll(objectIds);
    }

    public NPC getNearestNpc() {
        return NPCs.getNearest(npcIds);
    }

    public List<WorldPoint> getIncomingTargets() {
        List<WorldPoint> targets = new ArrayList<>();
        for (Projectile proj : getProjectiles()) {
            LocalPoint targetLocal = proj.getTarget();
            if (isNull(targetLocal)) continue;
            WorldPoint target = WorldPoint.fromLocal(client, targetLocal);
            if (isEqual(proj.getId(), secondProjectileId)) {
                targets.addAll(target.toWorldArea().offset(2).toWorldPointList());
            } else {
                targets.add(target);
            }
        }
        return targets;
    }

    public NPC getNearestTarget() {
        return NPCs.getNearest(n -> (isEqual(n.getId(), targetNpcId) || n.getName().equals(strings[9])) && !n.isDead());
    }

    private static boolean isEqual(int proj, int secondProjectileId) {
        return proj == secondProjectileId;
    }
}
