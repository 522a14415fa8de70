package toa.tasks;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

import net.runelite.api.NPC;
import net.runelite.api.events.NpcDespawned;
import net.runelite.api.events.NpcSpawned;
import net.runelite.client.eventbus.Subscribe;

/**
 * Holds the spawned NPCs with id 11783, in spawn order, until they despawn or reset runs.
 */
@Singleton
public class NpcTracker {

    private final List<NPC> npcs = new ArrayList<>();

    public List<NPC> getNpcs() {
        return npcs;
    }

    @Subscribe
    public void onNpcSpawned(NpcSpawned event) {
        NPC npc = event.getNpc();
        if (isEqual(npc.getId(), constants[0])) {
            npcs.add(npc);
        }
    }

    private static boolean isEqual(int n, int n2) {
        return n == n2;
    }

    @Subscribe
    public void onNpcDespawned(NpcDespawned event) {
        NPC npc = event.getNpc();
        if (isEqual(npc.getId(), constants[0])) {
            // remove matches by equals and drops only the first matching entry.
            npcs.remove(npc);
        }
    }

    private static void initConstants() {
        constants = new int[1];
        constants[0] = 11783;
    }

    public void reset() {
        npcs.clear();
    }

    private static int[] constants;

    static {
        // Constants must be filled before NPC_ID reads them.
        initConstants();
        NPC_ID = constants[0];
    }

    public static final int NPC_ID;
}
