package toa.tasks;

import net.runelite.api.Prayer;

// The boost prayer chosen for each combat style
public enum CombatPrayer
{
	ULTIMATE_STRENGTH(Prayer.ULTIMATE_STRENGTH),
	CHIVALRY(Prayer.CHIVALRY),
	PIETY(Prayer.PIETY),
	RIGOUR(Prayer.RIGOUR),
	AUGURY(Prayer.AUGURY);

	private final Prayer prayer;

	CombatPrayer(Prayer prayer)
	{
		this.prayer = prayer;
	}

	public Prayer getPrayer()
	{
		return prayer;
	}
}
