// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package gg.normetro.client.util;

/** The client's log: {} in the message takes the next argument; never throws. */
public final class Log {
	private Log() {
	}

	public static void info(String message, Object... args) {
		System.out.println("[log] " + format(message, args));
	}

	static String format(String message, Object... args) {
		if (message == null) {
			return "null";
		}
		StringBuilder out = new StringBuilder();
		int arg = 0;
		int from = 0;
		int at;
		while ((at = message.indexOf("{}", from)) >= 0 && args != null && arg < args.length) {
			out.append(message, from, at).append(String.valueOf(args[arg++]));
			from = at + 2;
		}
		return out.append(message.substring(from)).toString();
	}
}
