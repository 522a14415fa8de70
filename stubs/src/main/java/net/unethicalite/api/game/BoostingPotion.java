// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.game;

import net.runelite.api.Client;
import net.runelite.api.Skill;

public enum BoostingPotion {
	RANGING_POTION(4, 10);

	private final int flat;
	private final int percent;

	BoostingPotion(int flat, int percent) {
		this.flat = flat;
		this.percent = percent;
	}

	/** The boost that one dose gives from the real level. */
	public int getBoostAmount(Skill skill) {
		return flat + Client.current().getRealSkillLevel(skill) * percent / 100;
	}
}
