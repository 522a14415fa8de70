package toa.tasks;

import java.util.List;

import net.runelite.api.Point;

// A walk around Akkha: the room-local points to walk in a loop and the ones to attack from
public class Route
{
	private final List<Point> points;
	private final List<Point> targets;

	public Route(List<Point> points, List<Point> targets)
	{
		this.points = points;
		this.targets = targets;
	}

	public List<Point> getPoints()
	{
		return points;
	}

	public List<Point> getTargets()
	{
		return targets;
	}
}
