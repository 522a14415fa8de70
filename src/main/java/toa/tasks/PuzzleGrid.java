package toa.tasks;

import java.awt.Point;
import java.util.List;
import java.util.Map;

import net.runelite.api.Client;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.client.Static;

// A layout of the light puzzle: the grey (barrier) tiles to clear, the mirror tiles with the orientation each must face,
// and where to stand once it is solved. Points are tiles within the puzzle room's region.
// The layouts are not in the tree (see README), so none is listed yet.
public enum PuzzleGrid
{
	;

	// Het's light puzzle room
	private static final int REGION_ID = 14674;

	// A tile that holds an object only in this layout
	private final Point markerPoint;
	private final List<Point> greyPoints;
	private final Map<Point, Integer> mirrorOrientations;
	private final Point standPoint;

	PuzzleGrid(Point markerPoint, List<Point> greyPoints, Map<Point, Integer> mirrorOrientations, Point standPoint)
	{
		this.markerPoint = markerPoint;
		this.greyPoints = greyPoints;
		this.mirrorOrientations = mirrorOrientations;
		this.standPoint = standPoint;
	}

	// The layout shown in the current instance, or null when none is
	public static PuzzleGrid current()
	{
		for (PuzzleGrid grid : values())
		{
			WorldPoint marker = grid.toWorldPoint(grid.markerPoint);
			if (marker != null && TileObjects.getNearest(o -> o.getWorldLocation().equals(marker)) != null)
			{
				return grid;
			}
		}

		return null;
	}

	public List<Point> getGreyPoints()
	{
		return greyPoints;
	}

	public Map<Point, Integer> getMirrorOrientations()
	{
		return mirrorOrientations;
	}

	public Point getStandPoint()
	{
		return standPoint;
	}

	public WorldPoint toWorldPoint(Point point)
	{
		Client client = Static.getClient();
		WorldPoint template = WorldPoint.fromRegion(REGION_ID, point.x, point.y, client.getPlane());
		return WorldPoint.toLocalInstance(client, template).stream().findFirst().orElse(null);
	}

	// Whether a tile is one of the layout's mirror tiles
	public boolean contains(WorldPoint worldPoint)
	{
		for (Point point : mirrorOrientations.keySet())
		{
			if (worldPoint.equals(toWorldPoint(point)))
			{
				return true;
			}
		}

		return false;
	}
}
