package toa.tasks;

import java.util.Arrays;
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
// Utility class to identify the current region of the player
public class RegionHelper {

	@Inject
	private Client client;

	public int getRegionId() {
		WorldPoint playerWorld = client.getLocalPlayer().getWorldLocation();
		LocalPoint playerLocal = client.getLocalPlayer().getLocalLocation();
		if (client.isInInstancedRegion()) {
			return WorldPoint.fromLocalInstance(client, playerLocal).getRegionID();
		}
		return playerWorld.getRegionID();
	}

	public boolean isInRegion(int region) {
		return getRegionId() == region;
	}

	public boolean hasMapRegion(int region) {
		return Arrays.stream(client.getMapRegions()).anyMatch(r -> r == region);
	}

	public WorldPoint findNearestWorldPoint(RegionPoint rp)
	{
		Client client = Static.getClient();
		return WorldPoint.toLocalInstance(client, rp.toWorld()).stream()
				.filter(wp -> wp.getPlane() == client.getPlane())
				.min(Comparator.comparingInt(w -> w.distanceTo(Players.getLocal())))
				.orElse(null);
	}
}
