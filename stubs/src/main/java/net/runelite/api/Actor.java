// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Arrays;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;

public abstract class Actor implements Locatable {
	protected String name;
	protected WorldPoint location;
	protected int animation = -1;
	protected int poseAnimation = 808;
	protected int animationFrame;
	protected int graphic = -1;
	protected int size = 1;
	protected int orientation;
	protected int healthRatio = -1;
	protected int healthScale = 30;
	protected boolean dead;
	protected boolean moving;
	protected Actor interacting;
	protected String[] actions = new String[0];

	protected Actor(String name, WorldPoint location) {
		this.name = name;
		this.location = location;
	}

	public abstract int getId();

	public String getName() {
		return name;
	}

	@Override
	public WorldPoint getWorldLocation() {
		return location;
	}

	public void setWorldLocation(WorldPoint location) {
		this.location = location;
	}

	public LocalPoint getLocalLocation() {
		return LocalPoint.fromWorld(Client.current(), location);
	}

	public WorldArea getWorldArea() {
		return new WorldArea(location, size, size);
	}

	public int getAnimation() {
		return animation;
	}

	public void setAnimation(int animation) {
		this.animation = animation;
	}

	/** The standing or moving pose; 808 is standing idle. */
	public int getPoseAnimation() {
		return poseAnimation;
	}

	public void setPoseAnimation(int poseAnimation) {
		this.poseAnimation = poseAnimation;
	}

	public int getAnimationFrame() {
		return animationFrame;
	}

	public boolean isAnimating() {
		return animation != -1;
	}

	public int getGraphic() {
		return graphic;
	}

	public void setGraphic(int graphic) {
		this.graphic = graphic;
	}

	public boolean hasSpotAnim(int id) {
		return graphic == id;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getHealthRatio() {
		return healthRatio;
	}

	public void setHealthRatio(int healthRatio) {
		this.healthRatio = healthRatio;
	}

	public int getHealthScale() {
		return healthScale;
	}

	public boolean isDead() {
		return dead;
	}

	public void setDead(boolean dead) {
		this.dead = dead;
	}

	public boolean isMoving() {
		return moving;
	}

	public Actor getInteracting() {
		return interacting;
	}

	public void setInteracting(Actor interacting) {
		this.interacting = interacting;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setActions(String... actions) {
		this.actions = actions;
	}

	public String[] getActions() {
		return actions;
	}

	public boolean hasAction(String... names) {
		return Arrays.stream(actions).anyMatch(a -> a != null && Arrays.asList(names).contains(a));
	}

	/**
	 * Interacting with one of the actor's actions ("Attack", "Talk-to", ...) makes the local player face
	 * it; an action it does not have does nothing but is still printed.
	 */
	public void interact(String action) {
		Client client = Client.current();
		boolean known = action != null && !action.isBlank() && (actions.length == 0 || hasAction(action));
		if (known) {
			client.getLocalPlayer().setInteracting(this);
		}
		client.act("interact " + action + " -> " + getName() + " (" + getId() + ") at " + location + (known ? "" : " [no such action]"));
	}

	public void interact(String... actions) {
		interact(actions.length > 0 ? actions[0] : null);
	}

	public void interact(int index) {
		interact(index >= 0 && index < actions.length ? actions[index] : "option " + index);
	}

	/**
	 * The hull here is only the tile polygon at the actor's local location, whatever its size, or
	 * an empty rectangle when that is null, while RuneLite outlines the actor's model on the
	 * canvas.
	 */
	public Shape getConvexHull() {
		java.awt.Polygon poly = net.runelite.api.Perspective.getCanvasTilePoly(Client.current(), getLocalLocation());
		return poly == null ? new Rectangle() : poly;
	}
}
