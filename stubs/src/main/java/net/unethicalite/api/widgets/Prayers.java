// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.widgets;

import java.util.List;
import net.runelite.api.Client;
import net.runelite.api.Prayer;
import net.runelite.api.Skill;

public final class Prayers {
	private Prayers() {
	}

	public static boolean isEnabled(Prayer prayer) {
		return Client.current().activePrayers.contains(prayer);
	}

	public static boolean anyActive() {
		return !Client.current().activePrayers.isEmpty();
	}

	public static int getPoints() {
		return Client.current().getBoostedSkillLevel(Skill.PRAYER);
	}

	public static void toggle(Prayer prayer) {
		Client client = Client.current();
		if (!client.activePrayers.remove(prayer)) {
			client.activePrayers.add(prayer);
		}
		client.act("toggle prayer " + prayer + (client.activePrayers.contains(prayer) ? " on" : " off"));
	}

	public static void disableAll() {
		Client client = Client.current();
		client.activePrayers.clear();
		client.act("disable all prayers");
	}

	/** Turns on exactly these prayers (a quick flick off and on). */
	public static void flick(List<Prayer> prayers) {
		Client client = Client.current();
		client.activePrayers.clear();
		client.activePrayers.addAll(prayers);
		client.act("flick prayers " + prayers);
	}
}
