package toa.tasks;

import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;

public final class BoulderSolution {

	// constants
	private static int[] constants;

	static {
		initConstants();
	}

	final NPC boulder;
	final NPC jug;

	final WorldPoint towards;
	private final boolean diagonal;
	final boolean needsAttack;

	public BoulderSolution(NPC boulder, NPC jug, WorldPoint towards, boolean diagonal, boolean needsAttack) {
		this.boulder = boulder;
		this.jug = jug;
		this.towards = towards;
		this.diagonal = diagonal;
		this.needsAttack = needsAttack;
	}

	public WorldPoint getStepDestination() {
		if (isNonZero(isDiagonal() ? 1 : 0)) {
			return jug.getWorldLocation()
					.dx((int) Math.signum(
							jug.getWorldX() - towards.getWorldX()))
					.dy((int) Math.signum(
							jug.getWorldY() - towards.getWorldY()));
		}
		if (isNotEqualInt(jug.getWorldY(), boulder.getWorldY()) && !isEqualInt(jug.getWorldY(), towards.getWorldY())) {
			return jug.getWorldLocation().dy(
					(int) Math.signum(
							jug.getWorldY() - boulder.getWorldY()));
		} else {
			return jug.getWorldLocation().dx(
					(int) Math.signum(
							jug.getWorldX() - boulder.getWorldX()));
		}
	}

	public NPC getBoulder() {
		return boulder;
	}

	public NPC getJug() {
		return jug;
	}

	public WorldPoint getTowards() {
		return towards;
	}

	public boolean isDiagonal() {
		return diagonal;
	}

	public boolean needsAttack() {
		return needsAttack;
	}

	@Override
	public String toString() {
		return "ClearBoulder.BoulderSolution(boulder=" + getBoulder() + ", jug=" + getJug() + ", towards="
				+ getTowards() + ", diagonal=" + isDiagonal() + ", needsAttack=" + needsAttack() + ")";
	}

	@Override
	public boolean equals(Object o) {
		if (isSame(o, this)) return toBoolean((constants[0]));
		if (isZero(o instanceof BoulderSolution ? 1 : 0)) return toBoolean((constants[1]));

		var other = (BoulderSolution) o;
		if (isNotEqualInt(isDiagonal() ? 1 : 0, other.isDiagonal() ? 1 : 0)) return toBoolean((constants[1]));
		if (isNotEqualInt(needsAttack() ? 1 : 0, other.needsAttack() ? 1 : 0)) return toBoolean((constants[1]));

		var thisBoulder = getBoulder();
		var otherBoulder = other.getBoulder();
		if (isNullRef(thisBoulder)) {
			if (isNotNull(otherBoulder)) return toBoolean((constants[1]));
		} else {
			if (isZero(thisBoulder.equals(otherBoulder) ? 1 : 0)) return toBoolean((constants[1]));
		}

		var thisJug = getJug();
		var otherJug = other.getJug();
		if (isNullRef(thisJug)) {
			if (isNotNull(otherJug)) return toBoolean((constants[1]));
		} else {
			if (isZero(thisJug.equals(otherJug) ? 1 : 0)) return toBoolean((constants[1]));
		}

		var thisTowards = getTowards();
		var otherTowards = other.getTowards();
		if (isNullRef(thisTowards)) {
			if (isNotNull(otherTowards)) return toBoolean((constants[1]));
		} else {
			if (isZero(thisTowards.equals(otherTowards) ? 1 : 0)) return toBoolean((constants[1]));
		}

		return toBoolean(constants[0]);
	}

	@Override
	public int hashCode() {
		final var prime = constants[2];
		var result = constants[0];
		result = result * prime + (isNonZero(isDiagonal() ? 1 : 0) ? constants[3] : constants[4]);
		result = result * prime + (isNonZero(needsAttack() ? 1 : 0) ? constants[3] : constants[4]);

		final var boulder = getBoulder();
		result = result * prime + ((isNullRef(boulder)) ?
				constants[5] :
				boulder.hashCode()
		);

		final var jug = getJug();
		result = result * prime + ((isNullRef(jug)) ?
				constants[5] :
				jug.hashCode()
		);

		final var towards = getTowards();
		result = result * prime + ((isNullRef(towards)) ?
				constants[5] :
				towards.hashCode()
		);

		return result;
	}

	private static boolean toBoolean(int i) {
		return i != 0;
	}

	private static boolean isSame(Object obj1, Object obj2) {
		return obj1 == obj2;
	}

	private static boolean isZero(int i) {
		return i == 0;
	}

	private static boolean isNotEqualInt(int i, int sh) {
		return i != sh;
	}

	private static boolean isEqualInt(int i, int sh) {
		return i == sh;
	}

	private static boolean isNotNull(Object obj) {
		return obj != null;
	}

	private static boolean isNonZero(int i) {
		return i != 0;
	}

	private static boolean isNullRef(Object obj) {
		return obj == null;
	}

	private static void initConstants() {
		constants = new int[6];
		constants[0] = 1;
		constants[1] = 0;
		constants[2] = 59;
		constants[3] = 79;
		constants[4] = 97;
		constants[5] = 43;
	}
}
