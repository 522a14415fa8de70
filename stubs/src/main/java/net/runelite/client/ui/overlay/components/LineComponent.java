// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.ui.overlay.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import net.runelite.client.ui.overlay.RenderableEntity;

/** A line of a panel: text on the left and on the right. */
public class LineComponent implements RenderableEntity {
	private final String left;
	private final String right;
	private final Color leftColor;
	private final Color rightColor;

	private LineComponent(Builder builder) {
		this.left = builder.left;
		this.right = builder.right;
		this.leftColor = builder.leftColor;
		this.rightColor = builder.rightColor;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public Dimension render(Graphics2D graphics) {
		FontMetrics metrics = graphics.getFontMetrics();
		// No wrapping: text past the width overlaps, where RuneLite wraps long lines.
		int width = graphics.getClipBounds() != null ? graphics.getClipBounds().width : 152;
		graphics.setColor(leftColor);
		// A null side is drawn as the text "null" here; RuneLite's LineComponent draws nothing for
		// it.
		graphics.drawString(String.valueOf(left), 0, metrics.getAscent());
		String r = String.valueOf(right);
		graphics.setColor(rightColor);
		graphics.drawString(r, width - metrics.stringWidth(r), metrics.getAscent());
		return new Dimension(width, metrics.getHeight());
	}

	public static class Builder {
		private String left;
		private String right;
		private Color leftColor = Color.WHITE;
		private Color rightColor = Color.WHITE;

		public Builder left(String left) {
			this.left = left;
			return this;
		}

		public Builder right(String right) {
			this.right = right;
			return this;
		}

		public Builder leftColor(Color color) {
			this.leftColor = color;
			return this;
		}

		public Builder rightColor(Color color) {
			this.rightColor = color;
			return this;
		}

		public LineComponent build() {
			return new LineComponent(this);
		}
	}
}
