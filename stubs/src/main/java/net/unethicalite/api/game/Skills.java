// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.game;

import net.runelite.api.Client;
import net.runelite.api.Skill;

public final class Skills {
	private Skills() {
	}

	public static int getLevel(Skill skill) {
		return Client.current().getRealSkillLevel(skill);
	}

	public static int getBoostedLevel(Skill skill) {
		return Client.current().getBoostedSkillLevel(skill);
	}
}
