// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;

public class GraphicsObject {
	private final int id;
	private final WorldPoint location;
	private int frame;

	public GraphicsObject(int id, WorldPoint location) {
		this.id = id;
		this.location = location;
	}

	public int getId() {
		return id;
	}

	public LocalPoint getLocation() {
		return LocalPoint.fromWorld(Client.current(), location);
	}

	public WorldPoint getWorldLocation() {
		return location;
	}

	public int getFrame() {
		return frame;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}
}
