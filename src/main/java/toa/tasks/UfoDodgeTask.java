/*
 * Moves the player off any tile covered by a GameObject whose id is in the inherited
 * targetObjectIds. If such an object covers the player's tile, it sets the walk destination to the
 * nearest walkable tile nearby that no such object covers. If no object covers the player, or no
 * free tile is found, it returns false and issues no move.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;

import net.runelite.api.Client;
import net.runelite.api.GameObject;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Dodging ufos", priority = 100)
public class UfoDodgeTask extends ObeliskInteractTask
{
	@Override
	public boolean execute()
	{
		WorldPoint local = Players.getLocal().getWorldLocation();

		// The cast assumes every matching object is a GameObject, since the code needs
		// getWorldArea to test whether the object's footprint contains a tile.
		if (TileObjects.getNearest(obj -> targetObjectIds.contains(obj.getId())
			&& ((GameObject) obj).getWorldArea().contains(local)) == null)
		{
			return false;
		}

		// Closest walkable tile nearby that no targeted object covers
		WorldPoint safe = local.createWorldArea(5).toWorldPointList().stream()
			.filter(point -> TileObjects.getNearest(obj -> targetObjectIds.contains(obj.getId())
				&& ((GameObject) obj).getWorldArea().contains(point)) == null)
			.filter(Reachable::isWalkable)
			.min(Comparator.comparingInt(point -> point.distanceTo(local)))
			.orElse(null);

		// No free walkable tile was found in range, so the task reports no action and the player
		// stays put.
		if (safe == null)
		{
			return false;
		}

		Movement.setDestination(safe);

		return true;
	}

	@Inject
	protected UfoDodgeTask(Client client, PluginContext pluginContext, TOAConfig config)
	{
		super(client, pluginContext, config);
	}
}
