/*
 * Gives combat tasks for one boss encounter a shared way to find the boss, related NPCs, a fixed
 * set of tile objects and two projectile types, and to turn these into tiles to avoid or to move
 * to. getPhase picks a CombatStyle from which NPC is present, and isReady compares it with the
 * phase the instance was built for before handing off to the subclass's isWaveComplete.
 * findClosestPoint and findReachablePoint search the 5x5 block around a start tile, drop object
 * tiles, the start itself, unwalkable tiles and tiles near the boss, and keep candidates whose
 * whole path passes a predicate. Static setup fills the constants table, then the string table,
 * then the ID fields, and every later lookup reads from those tables.
 */
package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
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

public abstract class ZebakTask extends BaseTask {
    private static final int projectileIdA;
    private static final int targetNpcId;
    private static final int projectileIdB;
    private static final int[] objectIds;
    protected static final int juggernautNpcId;
    protected static final int allNpcId;
    private static final int spawnNpcId;
    private static final int priorityValue;
    private static final int secondNpcId;
    private static final int unusedId;

    static {
        // initConstants has to run before initStrings and before every assignment below, because
        // all of them index into constants; for example, strings is sized from constants[28] = 10.
        // The later declaration of constants has no initializer, so it does not wipe what this
        // block stored.
        initConstants();
        initStrings();
        targetNpcId = ZebakTask.constants[16];
        projectileIdA = ZebakTask.constants[13];
        spawnNpcId = ZebakTask.constants[3];
        allNpcId = ZebakTask.constants[12];
        juggernautNpcId = ZebakTask.constants[14];
        projectileIdB = ZebakTask.constants[15];
        secondNpcId = ZebakTask.constants[5];
        unusedId = ZebakTask.constants[18];
        priorityValue = ZebakTask.constants[0];
        // npcIds gets two entries, 11730 at index 0 and 11732 at index 1, since constants[1] = 2,
        // constants[2] = 0 and constants[4] = 1.
        int[] array = new int[ZebakTask.constants[1]];
        array[ZebakTask.constants[2]] = ZebakTask.constants[19];
        array[ZebakTask.constants[4]] = ZebakTask.constants[20];
        npcIds = array;
        // All eight slots, indexes 0 to 7, are filled; 45570 goes into both index 0 and index 6,
        // so the list holds seven distinct object IDs.
        int[] array2 = new int[ZebakTask.constants[11]];
        array2[ZebakTask.constants[2]] = ZebakTask.constants[21];
        array2[ZebakTask.constants[4]] = ZebakTask.constants[22];
        array2[ZebakTask.constants[1]] = ZebakTask.constants[23];
        array2[ZebakTask.constants[6]] = ZebakTask.constants[24];
        array2[ZebakTask.constants[7]] = ZebakTask.constants[25];
        array2[ZebakTask.constants[8]] = ZebakTask.constants[26];
        array2[ZebakTask.constants[9]] = ZebakTask.constants[21];
        array2[ZebakTask.constants[10]] = ZebakTask.constants[27];
        objectIds = array2;
    }

    // shared table of numeric constants used throughout this class
    private static int[] constants;
    // decoded string table, filled by initStrings()
    private static String[] strings;

    /**
     * The phase this task is bound to; it is null when the three-argument constructor is used, and
     * then isReady skips the phase check.
     */
    private final CombatStyle phase;
    private static final int[] npcIds;

    private static boolean isNonZero(final int value) {
        return value != 0;
    }

    private static boolean isZero(final int value) {
        return value == 0;
    }

    private static boolean isDifferent(final Object o, final Object o2) {
        return o != o2;
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }

    private static boolean isLess(final int a, final int b) {
        return a < b;
    }

    private static boolean isNotNull(final Object o) {
        return o != null;
    }

    private static boolean isEqual(final int a, final int b) {
        return a == b;
    }

    private static boolean isNotEqual(final int a, final int b) {
        return a != b;
    }

    private static boolean isGreater(final int a, final int b) {
        return a > b;
    }

    /**
     * Returns the nearest NPC whose ID is in npcIds, or null if none; isInMeleeRange and
     * findReachablePoint call getWorldArea on the result directly, so they need that NPC present.
     */
    public NPC getNearestNpc() {
        return NPCs.getNearest(ZebakTask.npcIds);
    }

    /**
     * Uses ID 11738, the same ID whose presence makes getPhase report WAVE.
     */
    public List<NPC> getAllNpcs() {
        return NPCs.getAll(ZebakTask.constants[12]);
    }

    public boolean isOnObjectTile(final WorldPoint worldPoint) {
        return this.getTileObjects().stream().anyMatch(tileObject -> tileObject.getWorldLocation().equals(worldPoint));
    }

    public List<TileObject> getTileObjects() {
        return TileObjects.getAll(ZebakTask.objectIds);
    }

    public WorldPoint findClosest(final WorldPoint worldPoint, final WorldPoint worldPoint2) {
        // constants[4] is 1 and is never reassigned, so this predicate accepts every path tile and
        // only the filters in findReachablePoint decide.
        return this.findClosestPoint(worldPoint, worldPoint2, worldPoint3 -> isNonZero(constants[4]));
    }

    public NPC getNearestTargetNpc() {
        // The expression is !((id differs && name differs) || dead), so it keeps living NPCs that
        // either have ID 11743 or carry the name in strings[9].
        return NPCs.getNearest(npc -> !(isNotEqual(npc.getId(), ZebakTask.targetNpcId) && !isNonZero(npc.getName().equals(ZebakTask.strings[ZebakTask.constants[17]]) ? 1 : 0) || !isZero(npc.isDead() ? 1 : 0)));
    }

    @Override
    public boolean isReady() {
        // Returns false (constants[2] is 0) only when the instance is bound to a phase and the
        // current phase differs; comparing with != is enough because CombatStyle values are
        // compared by identity.
        if (isDifferent(this.getPhase(), this.phase) && isNotNull(this.phase)) {
            return isNonZero(ZebakTask.constants[2]);
        }
        return this.isWaveComplete();
    }

    protected ZebakTask(final Client client, final TaskContext taskContext, final TOAConfig toaConfig) {
        super(client, taskContext, toaConfig);
        this.phase = null;
    }

    protected ZebakTask(final Client client, final TaskContext taskContext, final TOAConfig toaConfig, final CombatStyle phase) {
        super(client, taskContext, toaConfig);
        this.phase = phase;
    }

    @Override
    public int getPriority() {
        // Fixed priority of 15700 for every subclass.
        return ZebakTask.priorityValue;
    }

    public List<Projectile> getProjectiles() {
        // Collects live projectiles with ID 1555 or 2194.
        return Projectiles.getAll(ZebakTask.projectileIdA, ZebakTask.projectileIdB);
    }

    /**
     * Builds a list of danger tiles, which may hold the same tile more than once when projectiles
     * overlap.
     */
    public List<WorldPoint> getProjectilePoints() {
        final ArrayList<WorldPoint> list = new ArrayList<WorldPoint>();
        final Iterator<Projectile> iterator = this.getProjectiles().iterator();
        while (isNonZero(iterator.hasNext() ? 1 : 0)) {
            final Projectile projectile = iterator.next();
            final LocalPoint target = projectile.getTarget();
            // Projectiles with no target yet add no tiles.
            if (isNull(target)) {
                continue;
            }
            final WorldPoint fromLocal = WorldPoint.fromLocal(this.client, target);
            // An ID 1555 projectile marks the 5x5 block within two tiles of its target, e.g. a
            // target at (3200, 3200) adds the 25 tiles from (3198, 3198) to (3202, 3202); an ID
            // 2194 projectile marks only its target tile.
            if (isEqual(projectile.getId(), ZebakTask.projectileIdA)) {
                list.addAll(fromLocal.toWorldArea().offset(ZebakTask.constants[1]).toWorldPointList());
            } else {
                list.add(fromLocal);
            }
        }
        return list;
    }

    /**
     * Returns true only when the tile is free of tracked objects, is outside melee distance of the
     * boss area and is more than one tile away from it in 2D.
     */
    public boolean isInMeleeRange(final WorldPoint worldPoint) {
        final WorldArea worldArea = this.getNearestNpc().getWorldArea();
        return isZero(this.isOnObjectTile(worldPoint) ? 1 : 0) && isZero(worldArea.isInMeleeDistance(worldPoint) ? 1 : 0) && isGreater(worldArea.distanceTo2D(worldPoint), ZebakTask.constants[4]);
    }

    public WorldPoint findClosestPoint(final WorldPoint worldPoint, final WorldPoint worldPoint2, final Predicate<WorldPoint> predicate) {
        // Ranks candidates by distance to worldPoint2, so the one nearest to that target wins.
        return this.findReachablePoint(worldPoint, worldPoint2, predicate, Comparator.comparingInt(worldPoint3 -> worldPoint3.distanceTo(worldPoint2)));
    }

    public WorldPoint findReachablePoint(final WorldPoint worldPoint, final WorldPoint worldPoint2, final Predicate<WorldPoint> predicate, final Comparator<WorldPoint> comparator) {
        final List<TileObject> tileObjects = this.getTileObjects();
        final WorldArea offset = worldPoint.toWorldArea().offset(ZebakTask.constants[1]);
        // If the target tile sits on a tracked object it is returned at once, before the boss is
        // looked up.
        if (isNonZero(this.containsPoint(tileObjects, worldPoint2) ? 1 : 0)) {
            return worldPoint2;
        }
        final WorldArea worldArea = this.getNearestNpc().getWorldArea();
        // Candidates come from the 5x5 block around worldPoint, and each filter applies one rule
        // from isInMeleeRange plus walkability and the path predicate; if no tile survives,
        // worldPoint2 is returned unchanged.
        return offset.toWorldPointList().stream().filter(worldPoint3 -> isZero(this.containsPoint(tileObjects, worldPoint3) ? 1 : 0)).filter(worldPoint4 -> isZero(worldPoint4.equals(worldPoint) ? 1 : 0)).filter(Reachable::isWalkable).filter(worldPoint5 -> isZero(worldArea.isInMeleeDistance(worldPoint5) ? 1 : 0)).filter(worldPoint6 -> isGreater(worldArea.distanceTo2D(worldPoint6), ZebakTask.constants[4])).filter(worldPoint7 -> worldPoint.pathTo(this.client, worldPoint7).stream().allMatch(predicate)).min(comparator).orElse(worldPoint2);
    }

    /**
     * Indexes 2 and 4 hold 0 and 1 and act as false/true as well as array indexes; index 1 holds
     * 2, used as the area offset radius, the npcIds length and the Cipher mode.
     */
    private static void initConstants() {
        (constants = new int[29])[0] = 15700;
        ZebakTask.constants[1] = 2;
        ZebakTask.constants[2] = 0;
        ZebakTask.constants[3] = 11659;
        ZebakTask.constants[4] = 1;
        ZebakTask.constants[5] = 11689;
        ZebakTask.constants[6] = 3;
        ZebakTask.constants[7] = 4;
        ZebakTask.constants[8] = 5;
        ZebakTask.constants[9] = 6;
        ZebakTask.constants[10] = 7;
        ZebakTask.constants[11] = 8;
        ZebakTask.constants[12] = 11738;
        ZebakTask.constants[13] = 1555;
        ZebakTask.constants[14] = 11737;
        ZebakTask.constants[15] = 2194;
        ZebakTask.constants[16] = 11743;
        ZebakTask.constants[17] = 9;
        ZebakTask.constants[18] = 377;
        ZebakTask.constants[19] = 11730;
        ZebakTask.constants[20] = 11732;
        ZebakTask.constants[21] = 45570;
        ZebakTask.constants[22] = 45572;
        ZebakTask.constants[23] = 45573;
        ZebakTask.constants[24] = 45576;
        ZebakTask.constants[25] = 45575;
        ZebakTask.constants[26] = 45571;
        ZebakTask.constants[27] = 45574;
        ZebakTask.constants[28] = 10;
    }

    public boolean containsPoint(final List<TileObject> list, final WorldPoint worldPoint) {
        // Same test as isOnObjectTile but on a list the caller passes in, so findReachablePoint
        // can fetch the objects once and reuse them for every candidate.
        return list.stream().anyMatch(tileObject -> tileObject.getWorldLocation().equals(worldPoint));
    }

    /**
     * Subclass hook that isReady falls back to when the phase check passes.
     */
    public abstract boolean isWaveComplete();

    private static void initStrings() {
        (ZebakTask.strings = new String[ZebakTask.constants[28]])[ZebakTask.constants[2]] = decryptDes("", "");
        ZebakTask.strings[ZebakTask.constants[4]] = decryptCipher("", "");
        ZebakTask.strings[ZebakTask.constants[1]] = decryptDes("", "");
        ZebakTask.strings[ZebakTask.constants[6]] = decryptXor("", "");
        ZebakTask.strings[ZebakTask.constants[7]] = decryptDes("", "");
        ZebakTask.strings[ZebakTask.constants[8]] = decryptDes("", "");
        ZebakTask.strings[ZebakTask.constants[9]] = decryptXor("", "");
        ZebakTask.strings[ZebakTask.constants[10]] = decryptCipher("", "");
        ZebakTask.strings[ZebakTask.constants[11]] = decryptXor("", "");
        ZebakTask.strings[ZebakTask.constants[17]] = decryptDes("", "");
    }

    public CombatStyle getPhase() {
        // WAVE is checked before JUG, so WAVE wins when both NPCs are present, and ATTACK is the
        // result when neither is.
        if (isNotNull(NPCs.getNearest(ZebakTask.constants[12]))) {
            return CombatStyle.WAVE;
        }
        if (isNotNull(NPCs.getNearest(ZebakTask.constants[14]))) {
            return CombatStyle.JUG;
        }
        return CombatStyle.ATTACK;
    }

    // DES decryption with a key derived from the first 8 bytes of the hashed key string
    private static String decryptDes(final String s, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ZebakTask.constants[11]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE; the input is Base64-decoded before decryption and the
            // output read as UTF-8.
            instance.init(ZebakTask.constants[1], keySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptCipher(final String s, final String key) {
        try {
            // Unlike decryptDes, the whole digest becomes the key with no truncation.
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(ZebakTask.constants[1], keySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String decryptXor(String s, final String key) {
        // The decoded bytes are read as UTF-8 text first, so the XOR runs on chars, not raw bytes.
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = ZebakTask.constants[2];
        final char[] chars = s.toCharArray();
        final int length = chars.length;
        int i = ZebakTask.constants[2];
        while (isLess(i, length)) {
            final char c = chars[i];
            // keyIndex modulo the key length cycles the key; with a three-char key, input chars 0,
            // 1, 2, 3 use key chars 0, 1, 2, 0.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            i++;
        }
        return String.valueOf(sb);
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getSwapGearConfig() {
        // Gear-swap setup for this boss, read from the plugin config.
        return this.config.gearSwapZebak();
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getSpecGearConfig() {
        // Special-attack gear setup for this boss, read from the plugin config.
        return this.config.specGearZebak();
    }

    @Override
    public boolean isNpcNearby() {
        // True when any NPC with ID 11659 or 11689 is nearby.
        return isNotNull(NPCs.getNearest(ZebakTask.constants[3], ZebakTask.constants[5])) ? isNonZero(ZebakTask.constants[4]) : isNonZero(ZebakTask.constants[2]);
    }

    @Override
    public boolean hasNearbyBossNpc() {
        // Compares the inherited getCurrentBossId against each of the two npcIds entries.
        for (final int npcId : ZebakTask.npcIds) {
            if (isEqual(getCurrentBossId(), npcId)) {
                return isNonZero(ZebakTask.constants[4]);
            }
        }
        return isNonZero(ZebakTask.constants[2]);
    }

    @Override
    public boolean isAttacking() {
        // True in the WAVE and JUG phases; the && with constant 1 does not change the result.
        return isDifferent(this.getPhase(), CombatStyle.ATTACK) && isNonZero(ZebakTask.constants[4]);
    }

    @Override
    public boolean interactNearestObject() {
        // Looks up the nearest object named strings[0] and uses action strings[1]; it returns true
        // once the interaction is sent, without waiting for any outcome.
        final TileObject nearest = TileObjects.getNearest(ZebakTask.strings[ZebakTask.constants[2]]);
        if (isNull(nearest)) {
            return isNonZero(ZebakTask.constants[2]);
        }
        nearest.interact(ZebakTask.strings[ZebakTask.constants[4]]);
        return isNonZero(ZebakTask.constants[4]);
    }

    @Override
    public boolean handleDialogAndInteract() {
        // The base implementation gets the first chance; if it handled something, this tick ends
        // here.
        if (isNonZero(super.handleDialogAndInteract() ? 1 : 0)) {
            return isNonZero(ZebakTask.constants[4]);
        }
        // An open dialog that can continue is advanced with space before any NPC is touched.
        if (isNonZero(Dialog.isOpen() ? 1 : 0) && isNonZero(Dialog.canContinue() ? 1 : 0)) {
            Dialog.continueSpace();
            return isNonZero(ZebakTask.constants[4]);
        }
        // Takes the nearest NPC matching either strings[2] or strings[3]; if none is found it
        // returns false.
        final NPC nearest = NPCs.getNearest(ZebakTask.strings[ZebakTask.constants[1]], ZebakTask.strings[ZebakTask.constants[6]]);
        if (isNull(nearest)) {
            return isNonZero(ZebakTask.constants[2]);
        }
        // When that NPC cannot be reached for interaction, the object named strings[4] is used
        // with action strings[5] instead.
        if (isZero(Reachable.isInteractable(nearest) ? 1 : 0)) {
            final TileObject nearest2 = TileObjects.getNearest(ZebakTask.strings[ZebakTask.constants[7]]);
            if (isNull(nearest2)) {
                return isNonZero(ZebakTask.constants[2]);
            }
            nearest2.interact(ZebakTask.strings[ZebakTask.constants[8]]);
            return isNonZero(ZebakTask.constants[4]);
        }
        else {
            // The state is reset only on the interactable branch, before the NPC is used.
            this.state.reset();
            // The test looks for action strings[6] but then sends strings[7]; when strings[6] is
            // absent, strings[8] is sent.
            if (isNonZero(nearest.hasAction(ZebakTask.strings[ZebakTask.constants[9]]) ? 1 : 0)) {
                nearest.interact(ZebakTask.strings[ZebakTask.constants[10]]);
                return isNonZero(ZebakTask.constants[4]);
            }
            nearest.interact(ZebakTask.strings[ZebakTask.constants[11]]);
            return isNonZero(ZebakTask.constants[4]);
        }
    }
}
