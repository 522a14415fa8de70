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

/**
 * Three sets fed by spawn events. Being sets, a repeated spawn of the same instance is stored only
 * once.
 */
public class ObjectTracker {
    private final Set<GameObject> objects;
    private final Set<GameObject> trackedObjects = new HashSet<>();
    private static final List<Integer> TRACKED_OBJECT_IDS;
    private static int[] constants;

    public Set<NPC> getTrackedNpcs() {
        return trackedNpcs;
    }

    private static boolean toBoolean(int n) {
        return n != 0;
    }

    public ObjectTracker() {
        this.objects = new HashSet<>();
    }

    /**
     * Only trackedObjects loses entries on despawn. The objects and trackedNpcs sets grow until
     * reset.
     */
    @Subscribe
    public void onGameObjectDespawned(GameObjectDespawned event) {
        trackedObjects.remove(event.getGameObject());
    }

    public Set<GameObject> getObjects() {
        return objects;
    }

    @Subscribe
    public void onGameObjectSpawned(GameObjectSpawned event) {
        GameObject gameObject = event.getGameObject();
        // trackedObjects takes any id in TRACKED_OBJECT_IDS, while objects takes only OBJECT_ID,
        // which is not in that list, so no object lands in both.
        if (toBoolean(TRACKED_OBJECT_IDS.contains(gameObject.getId()) ? 1 : 0)) {
            trackedObjects.add(gameObject);
        }
        if (isEqual(gameObject.getId(), OBJECT_ID)) {
            objects.add(gameObject);
        }
    }

    private static boolean isEqual(int n, int n2) {
        return n == n2;
    }

    @Subscribe
    public void onNpcSpawned(NpcSpawned event) {
        NPC npc = event.getNpc();
        // Two separate checks feed the same set. The ids differ, so at most one of them matches.
        if (isEqual(npc.getId(), FIRST_NPC_ID)) {
            trackedNpcs.add(npc);
        }
        if (isEqual(npc.getId(), SECOND_NPC_ID)) {
            trackedNpcs.add(npc);
        }
    }

    public Set<GameObject> getTrackedObjects() {
        return trackedObjects;
    }

    private static void initConstants() {
        constants = new int[12];
        constants[0] = 43876;
        constants[1] = 11744;
        constants[2] = 11743;
        constants[3] = 2176;
        constants[4] = 11730;
        constants[5] = 46161;
        constants[6] = 45570;
        constants[7] = 45571;
        constants[8] = 45572;
        constants[9] = 45573;
        constants[10] = 45574;
        constants[11] = 45575;
    }

    static {
        // initConstants must run first. TRACKED_OBJECT_IDS is built as an immutable list from
        // constants[6] through constants[11].
        initConstants();
        OBJECT_ID = constants[0];
        SPARE_ID = constants[3];
        SECOND_NPC_ID = constants[2];
        FIRST_NPC_ID = constants[1];
        SECOND_SPARE_ID = constants[4];
        THIRD_SPARE_ID = constants[5];
        TRACKED_OBJECT_IDS = List.of(constants[6], constants[7], constants[8], constants[9], constants[10], constants[11]);
    }

    public void reset() {
        trackedObjects.clear();
        trackedNpcs.clear();
        objects.clear();
    }

    private final Set<NPC> trackedNpcs = new HashSet<>();
    private static final int THIRD_SPARE_ID;
    private static final int FIRST_NPC_ID;
    private static final int SECOND_SPARE_ID;
    private static final int SPARE_ID;
    private static final int SECOND_NPC_ID;
    private static final int OBJECT_ID;
}
