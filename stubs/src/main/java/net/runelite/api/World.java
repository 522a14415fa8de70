// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

public class World {
	private final int id;
	private final int location;
	private boolean members = true;
	private boolean normal = true;
	private int playerCount;

	public World(int id, int location) {
		this.id = id;
		this.location = location;
	}

	public World(int id, int location, boolean members, boolean normal, int playerCount) {
		this(id, location);
		this.members = members;
		this.normal = normal;
		this.playerCount = playerCount;
	}

	public boolean isMembers() {
		return members;
	}

	/** Not a PvP, skill-total, seasonal or other special world. */
	public boolean isNormal() {
		return normal;
	}

	public int getPlayerCount() {
		return playerCount;
	}

	public int getId() {
		return id;
	}

	/** The world's region (0 United States, 1 United Kingdom, 3 Australia, 7 Germany). */
	public int getLocation() {
		return location;
	}
}
