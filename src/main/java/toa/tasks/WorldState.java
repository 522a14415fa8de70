package toa.tasks;

import java.util.List;

import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;

/**
 * Static holder shared by every caller. Each getter returns null until its setter runs, and again
 * after reset.
 */
public class WorldState {
    public static final int MAGIC_PROJECTILE_ID;
    public static final int SECOND_ID;
    public static final List<Integer> RANGED_PROJECTILE_IDS;

    private static int[] constants;
    private static List<NPC> npcs;
    private static List<NPC> otherNpcs;
    private static WorldPoint firstPoint;
    private static WorldPoint secondPoint;

    private static void initIds() {
        constants = new int[4];
        constants[0] = 2181;
        constants[1] = 11733;
        constants[2] = 2187;
        constants[3] = 2188;
    }

    public static WorldPoint getFirstPoint() {
        return firstPoint;
    }

    public static void setNpcs(List<NPC> list) {
        npcs = list;
    }

    public static void setFirstPoint(WorldPoint point) {
        firstPoint = point;
    }

    public static WorldPoint getSecondPoint() {
        return secondPoint;
    }

    public static List<NPC> getNpcs() {
        return npcs;
    }

    /**
     * Clears both points and both NPC lists together. The id constants are left untouched.
     */
    public static void reset() {
        firstPoint = null;
        secondPoint = null;
        otherNpcs = null;
        npcs = null;
    }

    public static void setSecondPoint(WorldPoint point) {
        secondPoint = point;
    }

    public static List<NPC> getOtherNpcs() {
        return otherNpcs;
    }

    public static void setOtherNpcs(List<NPC> list) {
        otherNpcs = list;
    }

    static {
        // initIds must run before the finals are read. RANGED_PROJECTILE_IDS is an immutable two-element list.
        initIds();
        MAGIC_PROJECTILE_ID = constants[0];
        SECOND_ID = constants[1];
        RANGED_PROJECTILE_IDS = List.of(constants[2], constants[3]);
    }
}
