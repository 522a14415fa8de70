// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.ui.overlay.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import net.runelite.client.ui.overlay.RenderableEntity;

public class PanelComponent implements RenderableEntity {
	/**
	 * Always 160 wide here; RuneLite's panel takes its preferred size.
	 */
	private static final int WIDTH = 160;
	private final List<RenderableEntity> children = new ArrayList<>();

	public List<RenderableEntity> getChildren() {
		return children;
	}

	@Override
	public Dimension render(Graphics2D graphics) {
		int lineHeight = graphics.getFontMetrics().getHeight() + 2;
		int height = children.size() * lineHeight + 8;
		graphics.setColor(new Color(45, 40, 35, 200));
		graphics.fillRect(0, 0, WIDTH, height);
		int y = 4;
		for (RenderableEntity child : children) {
			Graphics2D line = (Graphics2D) graphics.create(4, y, WIDTH - 8, lineHeight);
			child.render(line);
			line.dispose();
			y += lineHeight;
		}
		return new Dimension(WIDTH, height);
	}
}
