// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.unethicalite.api.magic;

import net.runelite.api.Client;

public final class Magic {
	private Magic() {
	}

	public static SpellBook getCurrentSpellBook() {
		return SpellBook.getCurrent();
	}

	public static void selectSpell(Spell spell) {
		Client client = Client.current();
		client.selectedSpell = spell;
		client.act("select spell " + spell);
	}

	public static boolean isSpellSelected(Spell spell) {
		return Client.current().selectedSpell == spell;
	}
}
