/*
 * Marks the target tile of each in-flight ranged and magic projectile held in OverlayData, using a
 * lighter red for ranged and pure red for magic. Each render first prunes landed projectiles from
 * the shared lists, then draws the remaining ones through the inherited drawTile.
 */
package toa.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

import javax.inject.Inject;

import net.runelite.api.Projectile;
import net.runelite.api.coords.LocalPoint;
import net.runelite.client.ui.overlay.OverlayLayer;
import net.runelite.client.ui.overlay.OverlayPosition;
import net.runelite.client.ui.overlay.OverlayPriority;

public class ProjectileOverlay extends TileOverlay {

    private final OverlayData data;

    @Inject
    protected ProjectileOverlay(final TOAConfig config, final OverlayData data) {
        super(config);
        this.data = data;

        setPriority(OverlayPriority.HIGH);
        setPosition(OverlayPosition.DYNAMIC);
        setLayer(OverlayLayer.UNDER_WIDGETS);
    }

    private void renderProjectiles(Graphics2D graphics) {
        // Drop projectiles that have already landed
        data.getRangeProjectiles().removeIf(p -> p.getEndCycle() < client.getGameCycle());
        // Pruning edits OverlayData's lists in place, so other readers also lose the landed
        // projectiles. A projectile with end cycle 100 is kept while the game cycle is 100 and is
        // removed from cycle 101 onward.
        data.getMagicProjectiles().removeIf(projectile -> projectile.getEndCycle() < client.getGameCycle());

        for (Projectile rangeProjectile : data.getRangeProjectiles()) {
            LocalPoint localPoint = rangeProjectile.getTarget();
            // Both colours use alpha 181 of 255, clearly visible but still showing the tile
            // beneath.
            Color color = new Color(255, 60, 60, 181);
            drawTile(graphics, color, localPoint);
        }

        for (Projectile magicProjectile : data.getMagicProjectiles()) {
            LocalPoint localPoint = magicProjectile.getTarget();
            Color color = new Color(255, 0, 0, 181);
            drawTile(graphics, color, localPoint);
        }
    }

    /**
     * Returns null, so the overlay claims no size of its own.
     */
    public Dimension render(Graphics2D graphics) {
        renderProjectiles(graphics);
        return null;
    }
}
