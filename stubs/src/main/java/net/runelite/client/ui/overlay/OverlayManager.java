// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.ui.overlay;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.inject.Singleton;

@Singleton
public class OverlayManager {
	private final List<Overlay> overlays = new CopyOnWriteArrayList<>();

	public boolean add(Overlay overlay) {
		return !overlays.contains(overlay) && overlays.add(overlay);
	}

	public boolean remove(Overlay overlay) {
		return overlays.remove(overlay);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}
}
