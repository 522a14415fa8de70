package toa.tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.inject.Singleton;

import net.runelite.api.GameState;
import net.runelite.api.GroundObject;
import net.runelite.api.Projectile;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GameObjectSpawned;
import net.runelite.api.events.GameStateChanged;
import net.runelite.api.events.ProjectileSpawned;
import net.runelite.client.eventbus.Subscribe;

/**
 * Room state shared by the puzzle tasks and the overlays: projectiles in flight, the pressure-plate
 * order, and the column x recorded by the Scabaras tasks. The getters hand out the live collections.
 */
@Singleton
public class OverlayData
{
	// Pressure plate lighting up (PressureOrderTask counts 9 of them once the order is done)
	private static final int LIT_PLATE_ID = 45341;

	private final Set<GroundObject> groundObjects = new HashSet<>();
	private final Set<WorldPoint> markedTiles = new LinkedHashSet<>();
	private final List<WorldPoint> relativePoints = new ArrayList<>();
	private final Map<GroundObject, Integer> primaryGroundObjectTicks = new HashMap<>();
	private final Map<GroundObject, Integer> secondaryGroundObjectTicks = new HashMap<>();
	private final List<Projectile> rangeProjectiles = new ArrayList<>();
	private final List<Projectile> magicProjectiles = new ArrayList<>();
	private final Queue<WorldPoint> pointQueue = new LinkedList<>();
	private int targetX;

	@Subscribe
	public void onProjectileSpawned(ProjectileSpawned event)
	{
		// Same ids the prayer tasks answer with magic / missiles; the overlay drops them once landed
		Projectile projectile = event.getProjectile();
		if (projectile.getId() == WorldState.MAGIC_PROJECTILE_ID)
		{
			magicProjectiles.add(projectile);
		}
		else if (WorldState.RANGED_PROJECTILE_IDS.contains(projectile.getId()))
		{
			rangeProjectiles.add(projectile);
		}
	}

	@Subscribe
	public void onGameObjectSpawned(GameObjectSpawned event)
	{
		if (event.getGameObject().getId() != LIT_PLATE_ID)
		{
			return;
		}
		// Plates light up in the order to step on them; a plate lit again (stepped on) is not queued twice
		WorldPoint point = event.getGameObject().getWorldLocation();
		if (markedTiles.add(point))
		{
			pointQueue.add(point);
		}
	}

	@Subscribe
	public void onGameStateChanged(GameStateChanged event)
	{
		if (event.getGameState() == GameState.LOADING)
		{
			reset();
		}
	}

	public void recordX(int x)
	{
		targetX = x;
	}

	public int getTargetX()
	{
		return targetX;
	}

	public Queue<WorldPoint> getPointQueue()
	{
		return pointQueue;
	}

	public List<Projectile> getRangeProjectiles()
	{
		return rangeProjectiles;
	}

	public List<Projectile> getMagicProjectiles()
	{
		return magicProjectiles;
	}

	public Set<GroundObject> getGroundObjects()
	{
		return groundObjects;
	}

	public Set<WorldPoint> getMarkedTiles()
	{
		return markedTiles;
	}

	public List<WorldPoint> getRelativePoints()
	{
		return relativePoints;
	}

	public Map<GroundObject, Integer> getPrimaryGroundObjectTicks()
	{
		return primaryGroundObjectTicks;
	}

	public Map<GroundObject, Integer> getSecondaryGroundObjectTicks()
	{
		return secondaryGroundObjectTicks;
	}

	public void reset()
	{
		groundObjects.clear();
		markedTiles.clear();
		relativePoints.clear();
		primaryGroundObjectTicks.clear();
		secondaryGroundObjectTicks.clear();
		rangeProjectiles.clear();
		magicProjectiles.clear();
		pointQueue.clear();
		targetX = 0;
	}
}
