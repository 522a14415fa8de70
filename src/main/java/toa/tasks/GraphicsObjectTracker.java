/*
 * Watches graphics objects and NPC animations to keep tile-keyed records plus a plain list. Four
 * graphics IDs go into the graphics list, which is emptied whenever any non-player actor changes
 * to an animation other than one kept ID. A primary ID records both the object and the creation
 * tick per world tile, and a secondary ID records only the object. Each game tick drops creation
 * ticks older than a fixed limit, and every game-state change clears them all. reset() restores
 * state and clears the list, the tick map and the secondary map.
 */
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
public class GraphicsObjectTracker {
    private static int[] constants;

    /**
     * Allows duplicates and keeps spawn order; nothing removes single entries, only whole clears.
     */
    private final List<GraphicsObject> graphics;
    /**
     * One entry per tile: a later object on the same tile replaces the earlier one.
     */
    private final Map<WorldPoint, GraphicsObject> primaryGraphics;
    private final Map<WorldPoint, GraphicsObject> secondaryGraphics;
    private final Map<WorldPoint, Integer> createdTicks;
    private int state;

    private static final int PRIMARY_ID;
    private static final int SECONDARY_ID;

    public List<GraphicsObject> getGraphics() {
        return graphics;
    }

    public Map<WorldPoint, GraphicsObject> getPrimaryGraphics() {
        return primaryGraphics;
    }

    public Map<WorldPoint, Integer> getCreatedTicks() {
        return createdTicks;
    }

    public Map<WorldPoint, GraphicsObject> getSecondaryGraphics() {
        return secondaryGraphics;
    }

    public GraphicsObjectTracker() {
        this.graphics = new ArrayList<>();
        this.primaryGraphics = new HashMap<>();
        this.secondaryGraphics = new HashMap<>();
        this.createdTicks = new HashMap<>();
        // Uses the array filled by the static block, which runs before any instance is built.
        this.state = GraphicsObjectTracker.constants[0];
    }

    /**
     * Clears the tick map and secondary map but leaves primaryGraphics as it is.
     */
    public void reset() {
        this.state = GraphicsObjectTracker.constants[0];
        this.graphics.clear();
        this.createdTicks.clear();
        this.secondaryGraphics.clear();
    }

    @Subscribe
    public void onGraphicsObjectCreated(final GraphicsObjectCreated graphicsObjectCreated) {
        final GraphicsObject graphicsObject = graphicsObjectCreated.getGraphicsObject();
        final int id = graphicsObject.getId();
        // Each negated notEqual is an equality test, so the object is added when its ID matches
        // any of constants[1] to constants[4].
        if (!notEqual(id, GraphicsObjectTracker.constants[1]) || !notEqual(id, GraphicsObjectTracker.constants[2])
                || !notEqual(id, GraphicsObjectTracker.constants[3]) || isEqual(id, GraphicsObjectTracker.constants[4])) {
            this.graphics.add(graphicsObject);
        }
        if (isEqual(id, GraphicsObjectTracker.constants[5])) {
            // Converts the scene-local location to a world tile so the key stays the same across
            // map regions.
            final WorldPoint fromLocal = WorldPoint.fromLocal(Static.getClient(), graphicsObject.getLocation());
            // Pairs with the primary map entry; the tick is what onGameTick later ages out.
            this.createdTicks.put(fromLocal, Static.getClient().getTickCount());
            this.primaryGraphics.put(fromLocal, graphicsObject);
        }
        else if (isEqual(id, GraphicsObjectTracker.constants[6])) {
            final WorldPoint fromLocal2 = WorldPoint.fromLocal(Static.getClient(), graphicsObject.getLocation());
            this.secondaryGraphics.put(fromLocal2, graphicsObject);
        }
    }

    @Subscribe
    public void onGameStateChanged(final GameStateChanged gameStateChanged) {
        // Runs on every state change, so all creation ticks are dropped, even when the new state
        // is the same kind.
        this.createdTicks.clear();
    }

    // Drops entries created more than the allowed number of ticks ago
    @Subscribe
    public void onGameTick(final GameTick gameTick) {
        final Iterator<WorldPoint> iterator = this.createdTicks.keySet().iterator();
        while (isTrue(iterator.hasNext() ? 1 : 0)) {
            final WorldPoint worldPoint = iterator.next();
            // Removal needs the age to exceed constants[8], which is 8: an entry made at tick 100
            // stays at tick 108 (age 8) and goes at tick 109 (age 9). Iterator.remove is used so
            // the map can shrink during the loop.
            if (isGreater(Static.getClient().getTickCount() - this.createdTicks.get(worldPoint), GraphicsObjectTracker.constants[8])) {
                iterator.remove();
            }
        }
    }

    @Subscribe
    public void onAnimationChanged(final AnimationChanged animationChanged) {
        final Actor actor = animationChanged.getActor();
        // Player animations never touch the list.
        if (isTrue(actor instanceof Player ? 1 : 0)) {
            return;
        }
        // Any other actor is cast as an NPC; only the one kept animation ID leaves the list
        // intact.
        if (isEqual(((NPC) actor).getAnimation(), GraphicsObjectTracker.constants[7])) {
            return;
        }
        this.graphics.clear();
    }

    private static boolean isEqual(final int n, final int n2) {
        return n == n2;
    }

    private static boolean isTrue(final int n) {
        return n != 0;
    }

    private static boolean notEqual(final int n, final int n2) {
        return n != n2;
    }

    private static boolean isGreater(final int n, final int n2) {
        return n > n2;
    }

    private static void initConstants() {
        (constants = new int[9])[0] = ((0x1A ^ 0x6A ^ (0x48 ^ 0x3A)) & (0xF ^ 0x15 ^ (0x49 ^ 0x69) ^ -" ".length()));
        constants[1] = 2220;
        constants[2] = 2221;
        constants[3] = 2222;
        constants[4] = 2223;
        constants[5] = 1446;
        constants[6] = 2251;
        constants[7] = 9685;
        constants[8] = 8;
    }

    static {
        // initConstants must run before these two finals read the array.
        initConstants();
        SECONDARY_ID = GraphicsObjectTracker.constants[6];
        PRIMARY_ID = GraphicsObjectTracker.constants[5];
    }
}
