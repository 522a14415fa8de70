// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import net.runelite.api.coords.WorldPoint;

public interface Locatable {
	WorldPoint getWorldLocation();

	default int getWorldX() {
		return getWorldLocation().getX();
	}

	default int getWorldY() {
		return getWorldLocation().getY();
	}

	default int getPlane() {
		return getWorldLocation().getPlane();
	}

	default int distanceTo(Locatable other) {
		return getWorldLocation().distanceTo(other.getWorldLocation());
	}

	default int distanceTo(WorldPoint point) {
		return getWorldLocation().distanceTo(point);
	}
}
