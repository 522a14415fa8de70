// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import java.util.List;
import java.util.stream.Collectors;
import net.runelite.api.coords.WorldPoint;

public class Tile {
	private final Client client;
	private final WorldPoint location;

	public Tile(Client client, WorldPoint location) {
		this.client = client;
		this.location = location;
	}

	public WorldPoint getWorldLocation() {
		return location;
	}

	/**
	 * Only matches, no null slots, unlike RuneLite's null-padded array.
	 */
	public GameObject[] getGameObjects() {
		List<GameObject> found = client.objects.stream()
				.filter(o -> o instanceof GameObject && o.getWorldLocation().equals(location))
				.map(o -> (GameObject) o).collect(Collectors.toList());
		return found.toArray(new GameObject[0]);
	}

	public GroundObject getGroundObject() {
		return client.objects.stream()
				.filter(o -> o instanceof GroundObject && o.getWorldLocation().equals(location))
				.map(o -> (GroundObject) o).findFirst().orElse(null);
	}
}
