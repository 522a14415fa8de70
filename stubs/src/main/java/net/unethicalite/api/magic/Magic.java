// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.magic;

import net.runelite.api.Client;

public final class Magic {
	private static Spell selected;

	private Magic() {
	}

	public static SpellBook getCurrentSpellBook() {
		return SpellBook.getCurrent();
	}

	public static void selectSpell(Spell spell) {
		selected = spell;
		Client.current().act("select spell " + spell);
	}

	public static boolean isSpellSelected(Spell spell) {
		return selected == spell;
	}
}
