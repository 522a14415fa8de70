package rennovel.tasks;

import lombok.Value;
import lombok.experimental.PackagePrivate;

import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;

@Value
public class BoulderSolution {
	@PackagePrivate
	NPC boulder;
	@PackagePrivate
	NPC jug;
	@PackagePrivate
	WorldPoint towards;
	boolean diagonal;
	@PackagePrivate
	boolean needsAttack;

	public WorldPoint getNextStep() {
		if (diagonal) {
			return jug.getWorldLocation()
					.dx((int) Math.signum(jug.getWorldX() - towards.getWorldX()))
					.dy((int) Math.signum(jug.getWorldY() - towards.getWorldY()));
		}

		if (jug.getWorldY() != boulder.getWorldY() && jug.getWorldY() != towards.getWorldY()) {
			return jug.getWorldLocation().dy((int) Math.signum(jug.getWorldY() - boulder.getWorldY()));
		}

		return jug.getWorldLocation().dx((int) Math.signum(jug.getWorldX() - boulder.getWorldX()));
	}

	@Override
	public String toString() {
		return "ClearBoulder.BoulderSolution(boulder=" + getBoulder() + ", jug=" + getJug() + ", towards="
				+ getTowards() + ", diagonal=" + isDiagonal() + ", needsAttack=" + isNeedsAttack() + ")";
	}
}
