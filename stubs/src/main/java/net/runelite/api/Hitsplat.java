// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

public class Hitsplat {
	private final int amount;
	private final boolean mine;

	public Hitsplat(int amount, boolean mine) {
		this.amount = amount;
		this.mine = mine;
	}

	public int getAmount() {
		return amount;
	}

	public boolean isMine() {
		return mine;
	}
}
