package toa.tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Singleton;

import net.runelite.api.Actor;
import net.runelite.api.GraphicsObject;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.AnimationChanged;
import net.runelite.api.events.GameStateChanged;
import net.runelite.api.events.GameTick;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.client.Static;

@Singleton
public class GraphicsTracker {

    private final List<GraphicsObject> graphicsObjects = new ArrayList<>();

    private final Map<WorldPoint, Integer> spawnTicks;
    private final Map<WorldPoint, GraphicsObject> secondaryObjects;
    private final Map<WorldPoint, GraphicsObject> primaryObjects;
    private static int[] constants;

    private static void initConstants() {
        constants = new int[9];
        constants[0] = ("  ".length() << " ".length() & ~-(" ".length() << " ".length() ^ " ".length() << "   ".length())) << " ".length() & ~(-128 | 127 & ~(-74 | 73 & ~(-88 | 83 & ~(-126 | 115 & ~(-18 | 14)))));
        constants[1] = 2220;
        constants[2] = 2221;
        constants[3] = 2222;
        constants[4] = 2223;
        constants[5] = 1446;
        constants[6] = 2251;
        constants[7] = 9685;
        constants[8] = 8;
    }

    @Subscribe
    public void onGameStateChanged(GameStateChanged event) {
        // A state change clears only spawn ages. The object list and both object maps keep their
        // contents.
        spawnTicks.clear();
    }

    // Drops points whose graphics spawned too many ticks ago.
    @Subscribe
    public void onGameTick(GameTick event) {
        // Removal goes through the iterator so the map is not changed behind the loop.
        Iterator<WorldPoint> iterator = spawnTicks.keySet().iterator();
        while (iterator.hasNext()) {
            WorldPoint point = iterator.next();
            // Age in ticks since spawn. An entry survives while its age is 8 or less; for example,
            // one spawned at tick 100 is dropped at tick 109.
            int age = Static.getClient().getTickCount() - spawnTicks.get(point);
            if (isGreater(age, constants[8])) {
                iterator.remove();
            }
        }
    }

    @Subscribe
    public void onGraphicsObjectCreated(GraphicsObjectCreated event) {
        GraphicsObject obj = event.getGraphicsObject();
        int id = obj.getId();
        // Collects objects whose id is 2220, 2221, 2222 or 2223.
        if (!isNotEqual(id, constants[1]) || (!isNotEqual(id, constants[2]) ||
                (!isNotEqual(id, constants[3]) ||
                        (isEqual(id, constants[4]))))) {
            graphicsObjects.add(obj);
        }
        // Keyed by world point, so a new spawn on the same tile replaces both the stored object
        // and its spawn tick.
        if (isEqual(id, constants[5])) {
            WorldPoint point = WorldPoint.fromLocal(Static.getClient(), obj.getLocation());
            spawnTicks.put(point, Static.getClient().getTickCount());
            primaryObjects.put(point, obj);
        } else if (isEqual(id, constants[6])) {
            WorldPoint point = WorldPoint.fromLocal(Static.getClient(), obj.getLocation());
            // Secondary objects get no spawn tick, so the tick handler never expires them.
            secondaryObjects.put(point, obj);
        }
    }

    /**
     * The getters hand out the live collections held by this tracker.
     */
    public Map<WorldPoint, GraphicsObject> getPrimaryObjects() {
        return primaryObjects;
    }

    public List<GraphicsObject> getGraphicsObjects() {
        return graphicsObjects;
    }

    @Subscribe
    public void onAnimationChanged(AnimationChanged event) {
        Actor actor = event.getActor();
        // Player animations are ignored. Any NPC animation other than constants[7] empties the
        // collected list.
        if (toBoolean(actor instanceof Player ? 1 : 0)) {
            return;
        }
        NPC npc = (NPC) actor;
        if (isEqual(npc.getAnimation(), constants[7])) {
            return;
        }
        graphicsObjects.clear();
    }

    public void reset() {
        // primaryObjects keeps its entries across reset.
        state = constants[0];
        graphicsObjects.clear();
        spawnTicks.clear();
        secondaryObjects.clear();
    }

    private static boolean toBoolean(int n) {
        return n != 0;
    }

    private static boolean isEqual(int n, int n2) {
        return n == n2;
    }

    public Map<WorldPoint, Integer> getSpawnTicks() {
        return spawnTicks;
    }

    public Map<WorldPoint, GraphicsObject> getSecondaryObjects() {
        return secondaryObjects;
    }

    private static boolean isGreater(int n, int n2) {
        return n > n2;
    }

    public GraphicsTracker() {
        this.spawnTicks = new HashMap<>();
        this.secondaryObjects = new HashMap<>();
        this.primaryObjects = new HashMap<>();
        // The static initializer has filled constants before any instance exists, so constants[0]
        // is already set here.
        this.state = constants[0];
    }

    private static boolean isNotEqual(int n, int n2) {
        return n != n2;
    }

    private int state;

    static {
        initConstants();
        PRIMARY_ID = constants[5];
        SECONDARY_ID = constants[6];
    }

    private static final int PRIMARY_ID;

    private static final int SECONDARY_ID;
}
