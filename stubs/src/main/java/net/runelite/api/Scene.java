// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import net.runelite.api.coords.WorldPoint;

public class Scene {
	private final Client client;

	public Scene(Client client) {
		this.client = client;
	}

	/** The tiles of the loaded 104x104 scene, [plane][x][y], from the client's base. */
	public Tile[][][] getTiles() {
		// Fresh tiles each call and never null, unlike RuneLite's shared array.
		Tile[][][] tiles = new Tile[4][104][104];
		for (int z = 0; z < 4; z++) {
			for (int x = 0; x < 104; x++) {
				for (int y = 0; y < 104; y++) {
					tiles[z][x][y] = new Tile(client, new WorldPoint(client.getBaseX() + x, client.getBaseY() + y, z));
				}
			}
		}
		return tiles;
	}
}
