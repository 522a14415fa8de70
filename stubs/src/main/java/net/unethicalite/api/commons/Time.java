// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.commons;

import java.time.Duration;

public final class Time {
	private Time() {
	}

	public static String format(Duration duration) {
		long s = duration.getSeconds();
		return String.format("%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
	}
}
