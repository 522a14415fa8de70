/*
 * Collects game objects and NPCs from client spawn events into three sets, each filtered by ID.
 * Each spawned object is checked against a six-ID list and a single special ID, so it can land in
 * objects, specialObjects or both. Spawned NPCs matching either of two IDs share one npcs set.
 * Despawn events prune only objects, so specialObjects and npcs grow until reset() clears all
 * three sets together. The getters hand out the live sets, so callers see later event updates and
 * can change the contents.
 */
package toa.tasks;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.runelite.api.GameObject;
import net.runelite.api.NPC;
import net.runelite.api.events.GameObjectDespawned;
import net.runelite.api.events.GameObjectSpawned;
import net.runelite.api.events.NpcSpawned;
import net.runelite.client.eventbus.Subscribe;

public class GameObjectTracker {
    private static final int FIRST_OBJECT_ID;
    private static final int SECOND_NPC_ID;
    private static final int FIRST_NPC_ID;
    private static final List<Integer> OBJECT_IDS;
    private static final int THIRD_OBJECT_ID;
    private static final int FOURTH_OBJECT_ID;
    private static final int FIFTH_OBJECT_ID;

    /**
     * Keyed by object identity through HashSet; the despawn handler removes by the instance the
     * event carries.
     */
    private final Set<GameObject> objects;
    private final Set<NPC> npcs;
    private final Set<GameObject> specialObjects;
    private static int[] constants;

    public Set<GameObject> getObjects() {
        return objects;
    }

    public Set<NPC> getNpcs() {
        return npcs;
    }

    public Set<GameObject> getSpecialObjects() {
        return specialObjects;
    }

    public GameObjectTracker() {
        this.objects = new HashSet<>();
        this.npcs = new HashSet<>();
        this.specialObjects = new HashSet<>();
    }

    public void reset() {
        this.objects.clear();
        this.npcs.clear();
        this.specialObjects.clear();
    }

    @Subscribe
    public void onGameObjectSpawned(final GameObjectSpawned gameObjectSpawned) {
        final GameObject gameObject = gameObjectSpawned.getGameObject();
        // An object whose ID is in OBJECT_IDS also reaches the next check, so one object can sit
        // in both sets.
        if (isTrue(GameObjectTracker.OBJECT_IDS.contains(gameObject.getId()) ? 1 : 0)) {
            this.objects.add(gameObject);
        }
        if (isEqual(gameObject.getId(), GameObjectTracker.constants[0])) {
            this.specialObjects.add(gameObject);
        }
    }

    @Subscribe
    public void onGameObjectDespawned(final GameObjectDespawned gameObjectDespawned) {
        // Only this set is pruned on despawn; a removed object is never taken out of
        // specialObjects here.
        this.objects.remove(gameObjectDespawned.getGameObject());
    }

    @Subscribe
    public void onNpcSpawned(final NpcSpawned npcSpawned) {
        final NPC npc = npcSpawned.getNpc();
        // Both NPC IDs feed the same set; a repeated spawn of the same instance is ignored by the
        // HashSet.
        if (isEqual(npc.getId(), GameObjectTracker.constants[1])) {
            this.npcs.add(npc);
        }
        if (isEqual(npc.getId(), GameObjectTracker.constants[2])) {
            this.npcs.add(npc);
        }
    }

    private static boolean isEqual(final int n, final int n2) {
        return n == n2;
    }

    private static boolean isTrue(final int n) {
        return n != 0;
    }

    private static void initConstants() {
        (constants = new int[12])[0] = 43876;
        GameObjectTracker.constants[1] = 11744;
        GameObjectTracker.constants[2] = 11743;
        GameObjectTracker.constants[3] = 46161;
        GameObjectTracker.constants[4] = 2176;
        GameObjectTracker.constants[5] = 11730;
        GameObjectTracker.constants[6] = 45570;
        GameObjectTracker.constants[7] = 45571;
        GameObjectTracker.constants[8] = 45572;
        GameObjectTracker.constants[9] = 45573;
        GameObjectTracker.constants[10] = 45574;
        GameObjectTracker.constants[11] = 45575;
    }

    static {
        // The array must be filled before the finals read it; OBJECT_IDS takes entries 6 to 11,
        // six IDs in all.
        initConstants();
        FIRST_OBJECT_ID = GameObjectTracker.constants[0];
        THIRD_OBJECT_ID = GameObjectTracker.constants[3];
        FIRST_NPC_ID = GameObjectTracker.constants[1];
        SECOND_NPC_ID = GameObjectTracker.constants[2];
        FOURTH_OBJECT_ID = GameObjectTracker.constants[4];
        FIFTH_OBJECT_ID = GameObjectTracker.constants[5];
        OBJECT_IDS = List.of(GameObjectTracker.constants[6], GameObjectTracker.constants[7], GameObjectTracker.constants[8], GameObjectTracker.constants[9], GameObjectTracker.constants[10], GameObjectTracker.constants[11]);
    }
}
