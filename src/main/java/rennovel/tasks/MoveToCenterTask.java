package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.coords.RegionPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.game.Combat;

@TaskDesc(
		name = "Moving to center",
		priority = 30
)
public class MoveToCenterTask extends ToaTask2 {
	private static int[] constants;
	private static final RegionPoint centerRegion;

	@Inject
	protected MoveToCenterTask(Client client, TaskContext context, TOAConfig config) {
		super(client, context, config, CombatStyle.ATTACK);
	}

	@Override
	public boolean isWaveComplete() {
		if (isZero(isAttacking() ? 1 : 0) && isNonZero(Combat.isSpecEnabled() ? 1 : 0))
			return (constants[0] & 1) != 0;
		else if (isZero(getProjectilePoints().isEmpty() ? 1 : 0)) return (constants[0] & 1) != 0;
		WorldPoint local = Players.getLocal().getWorldLocation();
		WorldPoint cornerTile = (WorldPoint) WorldPoint.toLocalInstance(client, centerRegion.toWorld()).stream()
				.min(Comparator.comparingInt(tile -> tile.distanceTo2D(local)))
				.orElse(null);
		if (isNull(cornerTile)) return (constants[0] & 1) != 0;
		else if (isLessOrEqual(cornerTile.distanceTo(local), constants[1])
				&& isGreaterOrEqual(local.getWorldX(), cornerTile.getWorldX()))
			return (constants[0] & 1) != 0;
		else if (isNotNull(getNearestTargetNpc())) return (constants[0] & 1) != 0;
		else if (isNonZero(isOnObjectTile(cornerTile) ? 1 : 0)) return (constants[0] & 1) != 0;
		walkTo(cornerTile, this::isPassable);
		return (constants[2] & 1) != 0;
	}

	private static void initConstants() {
		constants = new int[6];
		constants[0] = 0;
		constants[1] = 2;
		constants[2] = 1;
		constants[3] = 25;
		constants[4] = 31;
		constants[5] = 15700;
	}

	private static boolean isZero(int n) {
		return n == 0;
	}

	private static boolean isNull(Object object) {
		return object == null;
	}

	private static boolean isLessOrEqual(int n, int n2) {
		return n <= n2;
	}

	private static boolean isNotNull(Object object) {
		return object != null;
	}

	private static boolean isGreaterOrEqual(int n, int n2) {
		return n >= n2;
	}

	private static boolean isNonZero(int n) {
		return n != 0;
	}

	static {
		initConstants();
		centerRegion = new RegionPoint(constants[3], constants[4], constants[0], constants[5]);
	}
}
