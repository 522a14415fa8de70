// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.ui.overlay;

/** Something the host draws over the game each frame, with where and in what order. */
public abstract class Overlay implements RenderableEntity {
	private OverlayPosition position = OverlayPosition.TOP_LEFT;
	/**
	 * Priority and layer are only stored; RuneLite orders overlays by them.
	 */
	private OverlayPriority priority = OverlayPriority.MED;
	private OverlayLayer layer = OverlayLayer.UNDER_WIDGETS;

	public OverlayPosition getPosition() {
		return position;
	}

	public void setPosition(OverlayPosition position) {
		this.position = position;
	}

	public void setPriority(OverlayPriority priority) {
		this.priority = priority;
	}

	public void setLayer(OverlayLayer layer) {
		this.layer = layer;
	}
}
