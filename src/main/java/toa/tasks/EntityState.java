/*
 * Holds shared, process-wide state as static fields: a start point, an end point and two NPC
 * lists, each written by its setter and read back by its getter. reset() nulls all four so later
 * reads see null until the setters run again. Class initialisation fills a private int array first
 * and then copies its entries into PRIMARY_ID, SECONDARY_ID and the two-element trackedIds list.
 */
package toa.tasks;

import java.util.List;

import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;

public class EntityState {
    public static final List<Integer> trackedIds;
    private static WorldPoint startPoint;
    private static WorldPoint endPoint;
    private static List<NPC> npcs;
    private static List<NPC> otherNpcs;
    private static int[] constants;

    public static final int PRIMARY_ID;
    public static final int SECONDARY_ID;

    public static List<NPC> getNpcs() {
        return npcs;
    }

    public static List<NPC> getOtherNpcs() {
        return otherNpcs;
    }

    public static void setStartPoint(WorldPoint startPoint) {
        EntityState.startPoint = startPoint;
    }

    public static void setEndPoint(WorldPoint endPoint) {
        EntityState.endPoint = endPoint;
    }

    public static void setNpcs(List<NPC> npcs) {
        EntityState.npcs = npcs;
    }

    public static void setOtherNpcs(List<NPC> otherNpcs) {
        EntityState.otherNpcs = otherNpcs;
    }

    /**
     * Callers must handle null from every getter after this runs, because the fields are cleared
     * rather than set to empty values.
     */
    public static void reset() {
        startPoint = null;
        endPoint = null;
        npcs = null;
        otherNpcs = null;
    }

    public static WorldPoint getEndPoint() {
        return endPoint;
    }

    public static WorldPoint getStartPoint() {
        return startPoint;
    }
    private static void initConstants() {
        (constants = new int[4])[0] = 11733;
        constants[1] = 2181;
        constants[2] = 2187;
        constants[3] = 2188;
    }

    static {
        // Must come first: the final fields below read from the array, which is null until
        // initConstants runs.
        initConstants();
        PRIMARY_ID = EntityState.constants[0];
        SECONDARY_ID = EntityState.constants[1];
        trackedIds = List.of(Integer.valueOf(EntityState.constants[2]), Integer.valueOf(EntityState.constants[3]));
    }
}
