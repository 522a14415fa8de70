/*
 * Locates the local player on the map, mapping instanced coordinates back to their template
 * regions so region ids and points can be compared inside instances. The flag table holds 0 and 1
 * and is filled by the static block before any method reads it.
 */
package toa.tasks;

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
public class PlayerRegion
{
    @Inject
    private Client client;
	
    private static int[] flags;
    
    static {
		initFlags();
	}
    
    // Nearest instanced copy of the point that lies on the current plane
    public WorldPoint findNearestInstancePoint(RegionPoint point) 
    {
    	// Uses the static client rather than the injected field, so this works even when injection
    	// has not filled it.
    	Client client = Static.getClient();
        // One template point can map to several instance copies; only copies on the current plane
        // are kept, the closest to the local player wins, and null comes back when none lies on
        // this plane.
        return WorldPoint.toLocalInstance(client, point.toWorld()).stream()
                .filter(p -> isEqual(p.getPlane(), client.getPlane()) ? (flags[1] & 1) != 0 : (flags[0] & 1) != 0)
                .min(Comparator.comparingInt(p -> p.distanceTo(Players.getLocal())))
                .orElse(null);
    }
    
    private static void initFlags() {
		flags = new int[2];
		// Both XORs give 0x2F, so this is 0x2F & ~0x2F = 0.
		flags[0] = (0x33 ^ 0x1c) & ~(0x62 ^ 0x4D);
		flags[1] = " ".length();
	}
    
    private static boolean isNonZero(int value) {
		return value != 0;
	}
    
    public boolean isInRegion(int region)
    {
    	// Compares against the player's own region id, unlike hasMapRegion, which matches any
    	// loaded region.
    	return isEqual(getRegionId(), region) ? (flags[1] & 1) != 0 : (flags[0] & 1) != 0;
    }
    
    public boolean hasMapRegion(int region)
	{
		int[] mapRegions;
		int regions = (mapRegions = client.getMapRegions()).length;
		int i = flags[0];

		while (isLess(i, regions))
		{
			if (isEqual(mapRegions[i], region))
			{
				return flags[1] != 0;
			}
			i++;
		}
		return flags[0] != 0;
	}
    
    private static boolean isLess(int a, int b) {
		return a < b;
	}
    
    public int getRegionId()
    {
    	final WorldPoint location = client.getLocalPlayer().getWorldLocation();
        final LocalPoint localLocation = client.getLocalPlayer().getLocalLocation();
        
        if (isNonZero(client.isInInstancedRegion() ? 1 : 0))
        {
            // Inside an instance the local position is mapped back to its template world point, so
            // the id matches the normal map region rather than the instance copy's.
            return WorldPoint.fromLocalInstance(client, localLocation).getRegionID();
        }
        
        return location.getRegionID();
    }
    
    private static boolean isEqual(int a, int b)
	{
		return a == b;
	}
}
