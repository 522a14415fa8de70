// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import java.awt.Polygon;
import java.util.Arrays;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;

/** A scene object (game, ground, wall or decorative) at a tile. */
public abstract class TileObject implements Locatable {
	protected final int id;
	protected String name;
	protected WorldPoint location;
	protected String[] actions;
	protected int sizeX = 1;
	protected int sizeY = 1;

	protected TileObject(int id, String name, WorldPoint location, String... actions) {
		this.id = id;
		this.name = name;
		this.location = location;
		this.actions = actions;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public WorldPoint getWorldLocation() {
		return location;
	}

	/**
	 * Null here when the object's plane differs from the client's; RuneLite returns the object's
	 * stored point.
	 */
	public LocalPoint getLocalLocation() {
		return LocalPoint.fromWorld(Client.current(), location);
	}

	public WorldArea getWorldArea() {
		return new WorldArea(location, sizeX, sizeY);
	}

	public void setSize(int sizeX, int sizeY) {
		this.sizeX = sizeX;
		this.sizeY = sizeY;
	}

	public String[] getActions() {
		return actions;
	}

	public boolean hasAction(String... names) {
		return Arrays.stream(actions).anyMatch(a -> a != null && Arrays.asList(names).contains(a));
	}

	public void interact(String action) {
		boolean known = action != null && !action.isBlank() && (actions.length == 0 || hasAction(action));
		Client.current().act("interact " + action + " -> object " + name + " (" + id + ") at " + location + (known ? "" : " [no such action]"));
	}

	public void interact(String... actions) {
		interact(actions.length > 0 ? actions[0] : null);
	}

	public void interact(int index) {
		interact(index >= 0 && index < actions.length ? actions[index] : "option " + index);
	}

	public Polygon getCanvasTilePoly() {
		return Perspective.getCanvasTilePoly(Client.current(), getLocalLocation());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + " " + name + " " + location + "]";
	}
}
