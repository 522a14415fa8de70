// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.util;

public final class Text {
	private Text() {
	}

	/** Removes the client's markup tags such as col=ff0000 in angle brackets. */
	public static String removeTags(String text) {
		return text == null ? null : text.replaceAll("<[^>]*>", "");
	}
}
