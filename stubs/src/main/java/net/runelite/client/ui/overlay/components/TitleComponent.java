// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.ui.overlay.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import net.runelite.client.ui.overlay.RenderableEntity;

public class TitleComponent implements RenderableEntity {
	private final String text;
	private final Color color;

	private TitleComponent(String text, Color color) {
		this.text = text;
		this.color = color;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public Dimension render(Graphics2D graphics) {
		FontMetrics metrics = graphics.getFontMetrics();
		String t = String.valueOf(text);
		int width = graphics.getClipBounds() != null ? graphics.getClipBounds().width : 152;
		graphics.setColor(color);
		// Drawn without the shadow RuneLite's TitleComponent adds.
		graphics.drawString(t, (width - metrics.stringWidth(t)) / 2, metrics.getAscent());
		return new Dimension(width, metrics.getHeight());
	}

	public static class Builder {
		private String text;
		private Color color = Color.WHITE;

		public Builder text(String text) {
			this.text = text;
			return this;
		}

		public Builder color(Color color) {
			this.color = color;
			return this;
		}

		public TitleComponent build() {
			return new TitleComponent(text, color);
		}
	}
}
