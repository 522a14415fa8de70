/*
 * Keeps a list of spawned NPCs with ID 11783, adding each on spawn, removing it on despawn and
 * emptying the list on reset. getNpcs returns the list itself, so callers see later changes.
 */
package rennovel.tasks;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

import net.runelite.api.NPC;
import net.runelite.api.events.NpcDespawned;
import net.runelite.api.events.NpcSpawned;
import net.runelite.client.eventbus.Subscribe;

@Singleton
public class NpcTracker {
    private final List<NPC> npcs = new ArrayList<>();

    public static final int TRACKED_NPC_ID = 11783;

    public void reset() {
        npcs.clear();
    }

    @Subscribe
    public void onNpcSpawned(NpcSpawned event) {
        NPC npc = event.getNpc();
        if (isEqual(npc.getId(), TRACKED_NPC_ID)) {
            npcs.add(npc);
        }
    }

    @Subscribe
    public void onNpcDespawned(NpcDespawned event) {
        NPC npc = event.getNpc();
        // List.remove(Object) drops the first equal entry and does nothing if there is none.
        if (isEqual(npc.getId(), TRACKED_NPC_ID)) {
            npcs.remove(npc);
        }
    }

    public List<NPC> getNpcs() {
        return npcs;
    }

    private static boolean isEqual(int left, int right)
    {
        return left == right;
    }
}
