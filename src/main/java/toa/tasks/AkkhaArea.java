package toa.tasks;

import net.runelite.api.Client;
import net.runelite.api.coords.WorldPoint;

// An Akkha-room area to stand on, keyed by the game object that marks it.
// The areas (marker object ids and tiles) are not in the tree (see README), so none is listed yet.
public enum AkkhaArea
{
	;

	// Akkha's room
	private static final int REGION_ID = 14676;

	private final int objectId;
	// Tile within the room's region
	private final int x, y;

	AkkhaArea(int objectId, int x, int y)
	{
		this.objectId = objectId;
		this.x = x;
		this.y = y;
	}

	// The area a spawned object marks, or null when it marks none
	public static AkkhaArea fromObjectId(int objectId)
	{
		for (AkkhaArea area : values())
		{
			if (area.objectId == objectId)
			{
				return area;
			}
		}

		return null;
	}

	// The area's tile in the current instance
	public WorldPoint toWorldPoint(Client client)
	{
		WorldPoint template = WorldPoint.fromRegion(REGION_ID, x, y, client.getPlane());
		return WorldPoint.toLocalInstance(client, template).stream().findFirst().orElse(null);
	}
}
