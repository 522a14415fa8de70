// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.magic;

import net.runelite.api.Client;

public enum SpellBook {
	STANDARD, ANCIENT, LUNAR, NECROMANCY;

	public static SpellBook getCurrent() {
		return values()[Client.current().spellbook];
	}

	public enum Ancient implements Spell {
		ICE_BARRAGE, BLOOD_BARRAGE, SHADOW_BARRAGE
	}
}
