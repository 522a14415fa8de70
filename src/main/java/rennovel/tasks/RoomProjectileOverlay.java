/*
 * Highlights the target tiles of projectiles that TaskServices has collected, colouring the
 * primary set a lighter red and the secondary set pure red. Each frame it first prunes both shared
 * lists in place, then draws a tile for every projectile still in them, so rendering also removes
 * entries from those lists.
 */
package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.Projectile;
import net.runelite.api.coords.LocalPoint;
import net.runelite.client.ui.overlay.OverlayLayer;
import net.runelite.client.ui.overlay.OverlayPosition;
import net.runelite.client.ui.overlay.OverlayPriority;

public class RoomProjectileOverlay extends TileOverlay {

    private final Client client;
    private final TOAConfig config;
    private final TaskServices state;

    @Inject
    protected RoomProjectileOverlay(Client client, TOAConfig config, TaskServices state) {
        super(config);
        this.client = client;
        this.config = config;
        this.state = state;
        setPriority(OverlayPriority.HIGH);
        setPosition(OverlayPosition.DYNAMIC);
        setLayer(OverlayLayer.UNDER_WIDGETS);
    }

    public Dimension render(Graphics2D graphics) {
        drawProjectiles(graphics);
        return null;
    }

    private void drawProjectiles(Graphics2D graphics) {
        // The test is strict: with an end cycle of 500, the projectile is still drawn at game
        // cycle 500 and removed at 501. removeIf needs the returned collections to be mutable.
        state.getPrimaryProjectiles().removeIf((p) -> p.getEndCycle() < client.getGameCycle()); // remove "expired" projectiles

        state.getSecondaryProjectiles().removeIf((p) -> p.getEndCycle() < client.getGameCycle());

        for (Projectile projectile : state.getPrimaryProjectiles()) {
            LocalPoint projectileLoc = projectile.getTarget();
            // Both colours use alpha 181 so the tile underneath stays partly visible.
            drawTile(graphics, new Color(255, 60, 60, 181), projectileLoc);
        }

        for (Projectile projectileObject : state.getSecondaryProjectiles()) {
            drawTile(graphics, new Color(255, 0, 0, 181), projectileObject.getTarget());
        }
    }
}
