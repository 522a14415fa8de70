/*
 * Records graphics objects in four collections: a list of graphics with IDs 2220 to 2223, cleared
 * whenever an NPC starts any animation other than 9685; a tick stamp and the latest object per
 * world point for graphic 1446; and a per-point map for graphic 2251. Each game tick drops tick
 * stamps more than 8 ticks old, and any game state change clears all stamps. The getters return
 * the live collections.
 */
package rennovel.tasks;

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
public class GraphicsTracker
{
	/**
	 * getGraphics returns this list itself, so callers see later additions and clears.
	 */
	private final List<GraphicsObject> graphics = new ArrayList<>();
	private final Map<WorldPoint, Integer> tickByPoint = new HashMap<>();
	/**
	 * Only reset empties this map, and no tick expiry applies to it.
	 */
	private final Map<WorldPoint, GraphicsObject> pendingGraphics = new HashMap<>();
	/**
	 * Neither reset nor a game state change clears this map.
	 */
	private final Map<WorldPoint, GraphicsObject> graphicsByPoint = new HashMap<>();

	private final static int spawnGraphicId = 1446;
	private final static int effectGraphicId = 2251;

	private int index;

	public GraphicsTracker()
	{
		index = 0;
	}

	@Subscribe
	public void onGameTick(GameTick t) {
		// forget points that were recorded more than 8 ticks ago
		Iterator<WorldPoint> iterator = tickByPoint.keySet().iterator();
		while (iterator.hasNext()) {
			WorldPoint point = iterator.next();
			// Example: a point stamped at tick 100 is kept through tick 108 and dropped at tick
			// 109, because 109-100=9 is above 8; Iterator.remove avoids a
			// ConcurrentModificationException.
			if (isGreater(Static.getClient().getTickCount() - tickByPoint.get(point), 8)) {
				iterator.remove();
			}
		}
	}

	@Subscribe
	public void onAnimationChanged(AnimationChanged e) {
		Actor boss = e.getActor();
		if (isNonZero(boss instanceof Player ? 1 : 0)) {
			return;
		}

		// An NPC starting animation 9685 keeps the list; any other NPC animation clears it.
		if (isEqual(((NPC) boss).getAnimation(), 9685)) {
			return;
		}

		graphics.clear();
	}

	@Subscribe
	public void onGraphicsObjectCreated(GraphicsObjectCreated event) {
		final GraphicsObject graphicsObject = event.getGraphicsObject();
		final int id = graphicsObject.getId();

		// True for IDs 2220, 2221, 2222 and 2223.
		if (!isNotEqual(id, 2220)
				|| !isNotEqual(id, 2221)
				|| !isNotEqual(id, 2222)
				|| isEqual(id, 2223)) {
			graphics.add(graphicsObject);
		}

		if (isEqual(id, spawnGraphicId)) {
			// A later 1446 graphic at the same point overwrites both entries and restarts its
			// 8-tick window.
			WorldPoint pointing = WorldPoint.fromLocal(Static.getClient(), graphicsObject.getLocation());
			tickByPoint.put(pointing, Static.getClient().getTickCount());
			graphicsByPoint.put(pointing, graphicsObject);
		} else if (isEqual(id, effectGraphicId)) {
			WorldPoint pointing = WorldPoint.fromLocal(Static.getClient(), graphicsObject.getLocation());
			pendingGraphics.put(pointing, graphicsObject);
		}
	}

	@Subscribe
	public void onGameStateChanged(GameStateChanged e) {
		// Fires on every state change, not only on loading, and leaves the two object maps intact.
		tickByPoint.clear();
	}

	public void reset() {
		index = 0;
		graphics.clear();
		tickByPoint.clear();
		pendingGraphics.clear();
	}

	public List<GraphicsObject> getGraphics() {
		return graphics;
	}

	public Map<WorldPoint, Integer> getTickByPoint() {
		return tickByPoint;
	}

	public Map<WorldPoint, GraphicsObject> getPendingGraphics() {
		return pendingGraphics;
	}

	public Map<WorldPoint, GraphicsObject> getGraphicsByPoint() {
		return graphicsByPoint;
	}

	private static boolean isNonZero(int value)
	{
		return value != 0;
	}

	private static boolean isGreater(int left, int right)
	{
		return left > right;
	}

	private static boolean isNotEqual(int left, int right)
	{
		return left != right;
	}

	private static boolean isEqual(int left, int right)
	{
		return left == right;
	}
}
