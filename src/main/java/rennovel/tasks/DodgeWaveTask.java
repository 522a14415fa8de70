/*
 * Keeps the local player clear of a row of wave NPCs travelling along the Y axis. Direction comes
 * from allNpcsOriented: when no NPC has orientation 0, the wave is the one at or below the
 * player's Y, and escape is toward higher Y. Otherwise the wave is the one at or above the
 * player's Y, and escape is toward lower Y. With no wave ahead, the player is walked back near
 * waveRegion. With the wave more than 3 tiles off, an origin tile past it is chosen, stored in
 * roomState and walked to. At 1 tile the player steps along Y. A true result means movement was
 * issued.
 */
package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.coords.RegionPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(
        name = "Dodging wave",
        priority = 150,
        blocking = true
)
public class DodgeWaveTask extends ToaTask2
{
    /**
     * Fixed anchor point, converted through toWorldPoint for every distance check against the wave
     * area.
     */
    private static final RegionPoint waveRegion;

    static
    {
        waveRegion = new RegionPoint(27, 33, 0, 15700);
    }

    @Inject
    protected DodgeWaveTask(Client client, TaskContext ctx, TOAConfig config)
    {
        super(client, ctx, config, CombatStyle.WAVE);
    }

    @Override
    public boolean isWaveComplete()
    {
        Player player = Players.getLocal();
        List<NPC> npcs = this.getAllNpcs();
        List<TileObject> objects = this.getTileObjects();

        NPC nearestWaveNpc;
        List<NPC> otherNpcs;

        // Only NPCs on the approaching side of the player count, and of those the nearest in 2D is
        // the wave to dodge.
        if (this.allNpcsOriented())
        {
            nearestWaveNpc = npcs.stream().filter(npc -> npc.getWorldY() <= player.getWorldY())
                    .min(Comparator.comparingInt(npc -> npc.getWorldLocation().distanceTo2D(player.getWorldLocation())))
                    .orElse(null);
        }
        else
        {
            nearestWaveNpc = npcs.stream().filter(npc -> npc.getWorldY() >= player.getWorldY())
                    .min(Comparator.comparingInt(npc -> npc.getWorldLocation().distanceTo2D(player.getWorldLocation())))
                    .orElse(null);
        }

        if (nearestWaveNpc == null)
        {
            // no wave heading our way: walk back near the wave region if too far from it
            if (this.distanceToWaveRegion(Players.getLocal().getWorldLocation()) > 7)
            {
                walkToMatching(toWorldPoint(waveRegion), p ->
                        !containsPoint(objects, p)
                );
                return true;
            }
            return false;
        }

        // Collects every NPC sharing the wave NPC's Y, including that NPC itself, as the row of
        // the wave.
        otherNpcs = npcs.stream()
                .filter(n -> n.getWorldY() == nearestWaveNpc.getWorldY())
                .collect(Collectors.toList());


        WorldArea area = this.getNearestNpc().getWorldArea();
        // X just past the east edge of the nearest NPC's area, e.g. area x 100 and width 3 give
        // 103. It uses getNearestNpc, not the wave NPC.
        int projWaveX = area.getX() + area.getWidth();

        // if no npc of this wave row shares our world x, only report whether we are far from the nearest npc
        if (otherNpcs.stream().noneMatch(n -> n.getWorldX() == player.getWorldX()))
        {
            // No movement here: with the player at x 110, |103 - 110| = 7 gives false.
            return Math.abs(projWaveX - player.getWorldX()) > 8;
        }

        roomState.setOtherNpcs(otherNpcs);

        // The escape direction along Y: +1 when all NPCs are oriented, otherwise -1.
        int offset = this.allNpcsOriented() ? 1 : -1;

        if (nearestWaveNpc.distanceTo(player) > 3)
        {
            // nothing to do if our whole column is in melee range and close to the wave region
            WorldPoint playerLocation = Players.getLocal().getWorldLocation();
            // Checks the three tiles of the player's own column (y - 1, y, y + 1).
            if (playerLocation.toWorldArea().offset(1).toWorldPointList().stream()
                    .filter(p -> p.getWorldX() == playerLocation.getWorldX())
                    .allMatch(p -> this.isInMeleeRange(p) && distanceToWaveRegion(p) <= 7)
            )
            {
                return false;
            }


            // Searches the 13 by 13 grid centred on waveRegion and keeps the tile nearest the
            // player that passes every filter below.
            WorldPoint origin = this.toWorldPoint(waveRegion).toWorldArea().offset(6).toWorldPointList().stream()
                    //must be close to the wave region
                    .filter(p -> distanceToWaveRegion(p) <= 6)
                    //must be past the wave that is heading our way
                    .filter(p -> this.allNpcsOriented() ? p.getWorldY() > nearestWaveNpc.getWorldY() : p.getWorldY() < nearestWaveNpc.getWorldY())
                    //must not be under any objects
                    .filter(p -> p.toWorldArea().offset(1).toWorldPointList().stream().filter(pp -> pp.getWorldX() == p.getWorldX()).noneMatch(ppp -> containsPoint(objects, ppp)))
                    //and be reachable
                    .filter(p -> p.toWorldArea().offset(1).toWorldPointList().stream().filter(pp -> pp.getWorldX() == p.getWorldX()).allMatch(Reachable::isWalkable))
                    //and be in melee range
                    .filter(this::isInMeleeRange)
                    //lastly, be able to walk to it
                    .filter(Reachable::isWalkable)
                    .min(Comparator.comparingInt(p -> p.distanceTo(player)))
                    .orElse(null);


            // With no qualifying origin the player is not moved this time.
            if (origin == null)
            {
                return false;
            }

            roomState.setOrigin(origin);
            // Already standing on the origin needs no walk, so false is returned.
            if (!origin.equals(playerLocation))
            {
                walkToMatching(origin, p ->
                        !containsPoint(objects, p)
                );
                return true;
            }
            return false;
        }
        // At 2 or 3 tiles the wave is not yet adjacent, so the task waits.
        if (nearestWaveNpc.distanceTo(player) > 1)
        {
            return false;
        }

        // move to avoid wave
        if (!player.isMoving())
        {
            // A stationary player steps one tile in the escape direction.
            Movement.walkTo(player.getWorldLocation().dy(offset));
            return true;
        }
        // A player already moving walks two tiles the opposite way, e.g. offset 1 at y 50 targets
        // y 48.
        Movement.walkTo(player.getWorldLocation().dy(offset * -2));
        return true;
    }

    private int distanceToWaveRegion(WorldPoint p)
    {
        return p.distanceTo(toWorldPoint(waveRegion));
    }

    private boolean allNpcsOriented()
    {
        List<NPC> npcs = this.getAllNpcs();
        // Also true when there are no NPCs, since noneMatch on an empty stream is true.
        return npcs.stream().noneMatch(npc -> npc.getOrientation() == 0);
    }
}
