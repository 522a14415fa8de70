/*
 * Reacts to a solidify projectile by remembering the tile the player stood on when it spawned,
 * then, while any such projectile is still in flight, walking one tile up in y from that spot and
 * pausing. The spawn event only records the tile, and execute acts on it once and then clears it.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import net.runelite.api.Client;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.ProjectileSpawned;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.Projectiles;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Dodging Solidify Attack", priority = 30, blocking = true, register = true)
public class DodgeSolidifyTask extends WardenTaskBase {
    @Inject
    private SafespotTask safespotTask;
    /**
     * Player's tile when the last solidify projectile spawned; null once the dodge has been issued
     * or no projectile remains.
     */
    private WorldPoint projectileSourceTile;

    private static final int SOLIDIFY_PROJECTILE_ID = 2210;

    @Override
    public boolean execute() {
        // No projectile in flight means any recorded tile is stale, so it is dropped and other
        // tasks may run.
        var damageProj = Projectiles.getAll(SOLIDIFY_PROJECTILE_ID).isEmpty();
        if (damageProj) {
            projectileSourceTile = null;
            return false;
        }

        if (projectileSourceTile != null) {
            // The target is the recorded tile shifted by +1 in y, so a player already standing
            // there does nothing and lets other tasks run.
            var safeTile = projectileSourceTile.dy(1);
            if (!safeTile.equals(Players.getLocal().getWorldLocation())) {
                Movement.setDestination(safeTile);
                safespotTask.sleep(2);
                // Clearing after the move makes each spawn trigger one dodge, even though the
                // projectile may still be airborne on later calls.
                projectileSourceTile = null;
                return true;
            }
        }

        return false;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getStorageBox() {
        return null;
    }

    @Override
    public void reset() {
        projectileSourceTile = null;
    }

    @Inject
    protected DodgeSolidifyTask(Client client, DeathItemHelper deathItemHelper, TOAConfig config) {
        super(client, deathItemHelper, config);
    }

    @Subscribe
    public void onProjectileSpawned(ProjectileSpawned event) {
        if (event.getProjectile().getId() == SOLIDIFY_PROJECTILE_ID) {
            // The player's position at spawn, not the projectile's own location, is what the dodge
            // is measured from.
            projectileSourceTile = Players.getLocal().getWorldLocation();
        }
    }
}
