// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.game;

import net.runelite.api.Client;
import net.runelite.api.Skill;
import net.runelite.api.widgets.WidgetInfo;

public final class Combat {
	private Combat() {
	}

	public static int getCurrentHealth() {
		return Client.current().getBoostedSkillLevel(Skill.HITPOINTS);
	}

	public static int getMissingHealth() {
		Client client = Client.current();
		return client.getRealSkillLevel(Skill.HITPOINTS) - client.getBoostedSkillLevel(Skill.HITPOINTS);
	}

	/** Special attack energy in percent. */
	public static int getSpecEnergy() {
		return Client.current().getVarpValue(Client.SPEC_ENERGY_VARP) / 10;
	}

	public static boolean isSpecEnabled() {
		return Client.current().specEnabled;
	}

	public static void toggleSpec() {
		Client client = Client.current();
		client.specEnabled = !client.specEnabled;
		client.act("toggle special attack " + (client.specEnabled ? "on" : "off"));
	}

	public static boolean isPoisoned() {
		return Client.current().poisoned;
	}

	public static boolean isVenomed() {
		return Client.current().venomed;
	}

	public static AttackStyle getAttackStyle() {
		return AttackStyle.values()[Client.current().attackStyle];
	}

	public enum AttackStyle {
		FIRST, SECOND, THIRD, FOURTH, SPELLS;

		/** The combat tab button of this style (group 593). */
		public WidgetInfo getWidgetInfo() {
			return new WidgetInfo(593, 4 + 4 * ordinal());
		}
	}
}
