package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Avoiding Blood Cloud", priority = 15, blocking = true)
public class AvoidBloodCloudTask extends AbstractBossTask {

	// constants
	private static int[] constants;

	static {
		initConstants23();
	}

	@Inject
	protected AvoidBloodCloudTask(Client client, PluginContext pluginContext, TOAConfig config) {
		super(client, pluginContext, config);
	}

	@Override
	public boolean performAttack() {
		var zebak = getNearestLivingNpc();
		if (isNull33(zebak))
			return toBoolean(constants[0]);

		// get the player location
		var player = Players.getLocal();
		if (isGreater5(zebak.distanceTo(player), constants[1])) return toBoolean(constants[0]);

		// walkable tile around the player that is not dangerous, furthest from the npc
		var closestSafeTile = player.getWorldArea()
				.offset(constants[2])
				.toWorldPointList()
				.stream()
				.filter(tile -> isZero19(isHazardAt(tile) ? 1 : 0))
				.filter(Reachable::isWalkable)
				.max(Comparator.comparingDouble(tile -> tile.distanceTo2DHypotenuse(zebak.getWorldLocation())))
				.orElse(null);
		if (isNull33(closestSafeTile))
			return toBoolean(constants[0]);

		// run to the safe tile
		Movement.setDestination(findNearestTile(player.getWorldLocation(), closestSafeTile));

		return toBoolean(constants[3]);
	}

	private static boolean toBoolean(int i) {
		return i != 0;
	}

	private static boolean isZero19(int i) {
		return i == 0;
	}

	private static boolean isGreater5(int i, int sh) {
		return i > sh;
	}

	private static boolean isNull33(Object o) {
		return o == null;
	}

	private static void initConstants23() {
		constants = new int[4];
		constants[0] = 0;
		constants[1] = 2;
		constants[2] = 3;
		constants[3] = 1;
	}
}
