package rennovel.tasks;

import java.util.List;

import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;

public class RoomState {
    public static final int ROOM_A_ID;

    private static List<NPC> npcs;

    private static int[] intConstants;

    static {
        initInts();
        ROOM_A_ID = intConstants[0];
        ROOM_B_ID = intConstants[1];
        ROOM_IDS = List.of(intConstants[2], intConstants[3]);
    }

    public static final int ROOM_B_ID;

    private static List<NPC> otherNpcs;

    public static final List<Integer> ROOM_IDS;

    private static WorldPoint origin;

    public static void setOrigin(WorldPoint point) {
        origin = point;
    }

    public static WorldPoint getOrigin() {
        return origin;
    }

    public static void reset() {
        origin = null;
        target = null;
        npcs = null;
        otherNpcs = null;
    }

    private static WorldPoint target;

    public static void setTarget(WorldPoint point) {
        target = point;
    }

    public static List<NPC> getOtherNpcs() {
        return otherNpcs;
    }

    public static void setOtherNpcs(List<NPC> list) {
        otherNpcs = list;
    }

    public static List<NPC> getNpcs() {
        return npcs;
    }

    private static void initInts() {
        intConstants = new int[4];
        intConstants[0] = ~0x67a & 0xeff;
        intConstants[1] = -(~0x1d4 & 0x11f7) & (~8 & 0x3dff);
        intConstants[2] = ~0x3334 & 0x3bbf;
        intConstants[3] = ~0x240 & 0xacc;
    }

    public static WorldPoint getTarget() {
        return target;
    }

    public static void setNpcs(List<NPC> list) {
        npcs = list;
    }
}
