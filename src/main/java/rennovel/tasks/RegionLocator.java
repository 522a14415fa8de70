/*
 * Finds where the local player is in region terms, turning instance coordinates back into template
 * world coordinates. It also maps a template RegionPoint to the nearest copy of it inside the
 * current instance. Some methods use the injected client and others use Static.getClient().
 */
package rennovel.tasks;

import java.util.Comparator;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.runelite.api.Client;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.coords.RegionPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.client.Static;

@Singleton
public class RegionLocator
{
	@Inject
	private Client client;

	public WorldPoint findNearestWorldPoint(RegionPoint regionPoint)
	{
		Client client = Static.getClient();
		// toLocalInstance can return several instance copies of one template point. Only those on
		// the current plane are kept, the closest to the player wins, and null is returned when
		// none remain.
		return WorldPoint.toLocalInstance(client, regionPoint.toWorld()).stream()
				.filter(x -> x.getPlane() == client.getPlane()) //Only on the plane we're currently on.
				.min(Comparator.comparingInt(x -> x.distanceTo(Players.getLocal())))
				.orElse(null);
	}

	public boolean isInRegion(int regionId)
	{
		return getCurrentRegionId() == regionId;
	}

	public boolean hasMapRegion(int regionId)
	{
		int[] regions = client.getMapRegions();
		for (int j = 0; j < regions.length; j++) {
			if (regions[j] == regionId) {
				return true;
			}
		}

		return false;
	}

	public int getCurrentRegionId()
	{
		WorldPoint wp = client.getLocalPlayer().getWorldLocation();
		LocalPoint lp = client.getLocalPlayer().getLocalLocation();
		// Inside an instance the world location is instance-local, so the local point is converted
		// back to get the template region id.
		if (client.isInInstancedRegion()) {
			wp = WorldPoint.fromLocalInstance(client, lp);
		}

		return wp.getRegionID();
	}
}
