// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.commons;

import java.util.concurrent.ThreadLocalRandom;

public final class Rand {
	private Rand() {
	}

	/** A random int from min to max inclusive. */
	public static int nextInt(int min, int max) {
		return min >= max ? min : ThreadLocalRandom.current().nextInt(min, max + 1);
	}
}
