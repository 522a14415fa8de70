// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.events;

import net.runelite.api.Skill;

/**
 * Has no xp field, unlike RuneLite's StatChanged.
 */
public class StatChanged {
	private final Skill skill;
	private final int level;
	private final int boostedLevel;

	public StatChanged(Skill skill, int level, int boostedLevel) {
		this.skill = skill;
		this.level = level;
		this.boostedLevel = boostedLevel;
	}

	public Skill getSkill() {
		return skill;
	}

	public int getLevel() {
		return level;
	}

	public int getBoostedLevel() {
		return boostedLevel;
	}
}
