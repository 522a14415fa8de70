/*
 * Dodges an electric skull by watching for graphics objects: a skull graphic spawning within 4
 * tiles of the player records its tile and a 5-tick deadline, and a clear graphic on that same
 * tile drops it. While a tile is recorded and the deadline has not passed, execute blocks other
 * tasks and, at dodge range, walks to a free tile next to the skull outside the warden's area, or
 * else to a nearby tile more than 4 tiles from it.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;
import java.util.stream.Stream;

import net.runelite.api.Client;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Dodging electric skull", priority = 30, blocking = true, register = true)
public class DodgeElectricSkullTask extends WardenTaskBase {
    /**
     * Last tick on which the recorded skull still counts; a skull seen on tick 100 is dodged
     * through tick 105 and dropped on tick 106.
     */
    private int ignoreUntilTick;
    private WorldPoint dangerTile;

    private static final int SKULL_GRAPHIC_ID = 1447;
    private static final int SKULL_CLEAR_GRAPHIC_ID = 2198;

    @Inject
    protected DodgeElectricSkullTask(Client client, DeathItemHelper deathItemHelper, TOAConfig config) {
        super(client, deathItemHelper, config);
    }

    @Override
    public boolean execute() {
        // Clearing here as well as on the clear graphic means a skull whose clear graphic is never
        // seen still expires.
        if (dangerTile == null || client.getTickCount() > ignoreUntilTick) {
            dangerTile = null;
            return false;
        }

        var distanceTo = dangerTile.distanceTo(Players.getLocal().getWorldLocation());
        // Only move when within range of the skull but not directly next to it
        if (distanceTo == 1 || distanceTo > 4) {
            return true;
        }

        ChestLootTask.wait(35);
        var safeTile = findSafeTile();

        // When every tile next to the skull is blocked or inside the warden, any walkable tile
        // more than 4 away will do.
        if (safeTile == null) {
            safeTile = findFallbackTile();
            // Returning false with the skull still recorded lets other tasks run, and the next
            // call tries again.
            if (safeTile == null) return false;
        }

        Movement.setDestination(safeTile);
        return true;
    }

    @Override
    public void reset() {
        super.reset();
        dangerTile = null;
    }

    @Subscribe
    public void onGraphicsObjectCreated(GraphicsObjectCreated event) {
        var gfxLocation = WorldPoint.fromLocal(client, event.getGraphicsObject().getLocation());

        if (event.getGraphicsObject().getId() == SKULL_GRAPHIC_ID) {
            // Far skulls are ignored so they never replace or extend the one being dodged.
            if (gfxLocation.distanceTo(Players.getLocal()) > 4) {
                return;
            }
            dangerTile = gfxLocation;
            ignoreUntilTick = client.getTickCount() + 5;
        } else if (event.getGraphicsObject().getId() == SKULL_CLEAR_GRAPHIC_ID && gfxLocation.equals(dangerTile)) {
            dangerTile = null;
        }
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getStorageBox() {
        return null;
    }

    /**
     * Picks from the four orthogonal neighbours of the skull the walkable one outside the warden's
     * area with the smallest straight-line distance to the player, or null if none qualify.
     */
    private WorldPoint findSafeTile() {
        return Stream.of(
                        dangerTile.dx(-1),
                        dangerTile.dx(1),
                        dangerTile.dy(-1),
                        dangerTile.dy(1))
                .filter(i -> !i.equals(dangerTile))
                .filter(i -> !getWarden().getWorldArea().contains(i))
                .filter(Reachable::isWalkable)
                .min(Comparator.comparingDouble(i -> i.distanceToHypotenuse(Players.getLocal().getWorldLocation())))
                .orElse(null);
    }

    /**
     * Searches the area built around the player's tile for walkable tiles more than 4 tiles from
     * the skull and returns the one with the fewest tiles to walk, or null.
     */
    private WorldPoint findFallbackTile() {
        return Players.getLocal().getWorldLocation()
                .createWorldArea(3)
                .toWorldPointList()
                .stream()
                .filter(i -> i.distanceTo(dangerTile) > 4)
                .filter(Reachable::isWalkable)
                .min(Comparator.comparingInt(i -> i.distanceTo(Players.getLocal())))
                .orElse(null);
    }
}
