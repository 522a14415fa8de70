/*
 * Collects spawned game objects with IDs 45570 to 45575 in objects, objects with ID 43876 in
 * matchedObjects, and NPCs with ID 11744 or 11743 in npcs. Only objects is pruned on despawn, and
 * nothing handles NPC despawns, so matchedObjects and npcs grow until reset empties all three
 * sets.
 */
package rennovel.tasks;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import net.runelite.api.GameObject;
import net.runelite.api.NPC;
import net.runelite.api.events.GameObjectDespawned;
import net.runelite.api.events.GameObjectSpawned;
import net.runelite.api.events.NpcSpawned;
import net.runelite.client.eventbus.Subscribe;

public class ObjectTracker {
    @Getter
    private final Set<GameObject> objects = new HashSet<>(), matchedObjects = new HashSet<>();
    @Getter
    private final Set<NPC> npcs = new HashSet<>();
    private final static List<Integer> trackedObjectIds = List.of(45570, 45571, 45572, 45573, 45574, 45575);
    private final static int firstNpcId = 11744;
    private final static int secondNpcId = 11743;
    private final static int gameObjectId = 43876;
    private final static int spawnIdOne = 46161;
    private final static int spawnIdTwo = 11730;
    private final static int spawnIdThree = 2176;

    public void reset() {
        objects.clear();
        npcs.clear();
        matchedObjects.clear();
    }

    @Subscribe
    public void onGameObjectSpawned(GameObjectSpawned event) {
        final GameObject object = event.getGameObject();
        if (isNonZero(trackedObjectIds.contains(object.getId()) ? 1 : 0)) {
            objects.add(object);
        }

        if (isEqual(object.getId(), gameObjectId)) {
            matchedObjects.add(object);
        }
    }

    @Subscribe
    public void onGameObjectDespawned(GameObjectDespawned event) {
        // Removes whatever object despawns; one that was never added makes no change.
        objects.remove(event.getGameObject());
    }

    @Subscribe
    public void onNpcSpawned(NpcSpawned event) {
        final NPC npc = event.getNpc();
        // These are separate checks, and the set keeps a repeated spawn of the same NPC from being
        // stored twice.
        if (isEqual(npc.getId(), firstNpcId)) {
            npcs.add(npc);
        }

        if (isEqual(npc.getId(), secondNpcId)) {
            npcs.add(npc);
        }
    }

    private static boolean isNonZero(int value)
    {
        return value != 0;
    }

    private static boolean isEqual(int left, int right)
    {
        return left == right;
    }
}
