package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.coords.RegionPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Dodging wave", priority = 150, blocking = true)
public class DodgeWave extends AbstractEncounter {
    private static final RegionPoint anchorRegion;
    private static int[] constants;

    @Inject
    protected DodgeWave(Client client, DeathItemHelper deathItemHelper, TOAConfig config) {
        super(client, deathItemHelper, config, CombatMode.WAVE);
    }

    @Override
    public boolean execute() {
        NPC target;
        Player player = Players.getLocal();

        List<NPC> que = this.getWaveNpcs();
        var bats = this.getObstacleObjects();

        if (constants[2] != (this.noneOriented() ? 1 : 0)) {
            target = que.stream()
                    .filter(npc -> (constants[1] & (npc.getWorldY() <= player.getWorldY() ? 1 : 0)) != 0)
                    .min(Comparator.comparingInt(npc -> npc.getWorldLocation().distanceTo2D(player.getWorldLocation())))
                    .orElse(null);
            "".length();
            if ((0x2c ^ 0x28) < "   ".length()) return false;
        } else {
            target = que.stream()
                    .filter(npc -> (constants[1] & (npc.getWorldY() >= player.getWorldY() ? 1 : 0)) != 0)
                    .min(Comparator.comparingInt(npc -> npc.getWorldLocation().distanceTo2D(player.getWorldLocation())))
                    .orElse(null);
        }

        if (target == null) {
            if ((constants[1] & (this.distanceToAnchor(Players.getLocal().getWorldLocation()) > constants[0] ? 1 : 0)) != 0) {
                this.walkSafely(this.toWorldPoint(anchorRegion), worldPoint -> constants[2] == (isObjectAt(bats, worldPoint) ? 1 : 0));
                return constants[1] != 0;
            }
            return constants[2] != 0;
        }

        final int targetYLoc = target.getWorldY();

        List<NPC> twoWaves = que.stream()
                .filter(npc -> (constants[1] & (npc.getWorldY() == targetYLoc ? 1 : 0)) != 0)
                .collect(Collectors.toList());

        WorldArea worldArea = this.getBoss().getWorldArea();

        int bigX = (worldArea.getX() + worldArea.getWidth());

        if (constants[2] != (twoWaves.stream().noneMatch(twoWave -> (constants[1] & (twoWave.getWorldX() == player.getWorldX() ? 1 : 0)) != 0) ? 1 : 0)) {
            if ((constants[1] & (Math.abs(bigX - player.getWorldX()) > constants[3] ? 1 : 0)) != 0) {
                return constants[1] != 0;
            }
            return constants[2] != 0;
        }
        EntityState.setOtherNpcs(twoWaves);

        int dirOfMove = (this.noneOriented() ? 1 : 0) != constants[2] ? constants[1] : constants[4]; // -1 or 1

        if ((constants[1] & (target.distanceTo(player) > constants[5] ? 1 : 0)) != 0) {
            WorldPoint currentLocation = Players.getLocal().getWorldLocation();
            if (currentLocation.toWorldArea().offset(constants[1]).toWorldPointList().stream()
                    .filter(p -> (constants[1] & (p.getWorldX() == currentLocation.getWorldX() ? 1 : 0)) != 0)
                    .allMatch(worldPoint -> (this.isSafeTile(worldPoint) ? 1 : 0) != constants[2]
                            && (constants[1] & (this.distanceToAnchor(worldPoint) <= constants[0] ? 1 : 0)) != 0)) {
                return constants[2] != 0;
            }
            WorldPoint anchorPoint = this.toWorldPoint(anchorRegion)
                    .toWorldArea().offset(constants[6])
                    .toWorldPointList().stream()
                    .filter(worldPoint -> (constants[1] & (this.distanceToAnchor(worldPoint) <= constants[6] ? 1 : 0)) != 0)
                    .filter(anchor -> (constants[1] & (DodgeWave.this.noneOriented() ? 1 : 0)) != constants[2] ?
                            anchor.getWorldY() > target.getWorldY() :
                            anchor.getWorldY() < target.getWorldY())
                    .filter(anchor -> anchor.toWorldArea().offset(constants[1]).toWorldPointList().stream()
                            .filter(worldPoint -> (constants[1] & (worldPoint.getWorldX() == anchor.getWorldX() ? 1 : 0)) != 0)
                            .noneMatch(shadow -> constants[1] == (isObjectAt(bats, shadow) ? 1 : 0)))
                    .filter(anchor -> anchor.toWorldArea().offset(constants[1]).toWorldPointList().stream()
                            .filter(worldPoint -> (constants[1] & (worldPoint.getWorldX() == anchor.getWorldX() ? 1 : 0)) != 0)
                            .allMatch(Reachable::isWalkable))
                    .filter(this::isSafeTile)
                    .filter(Reachable::isWalkable)
                    .min(Comparator.comparingInt(anchor -> anchor.distanceTo(player)))
                    .orElse(null);
            if (anchorPoint == null) {
                return constants[2] != 0;
            }
            EntityState.setStartPoint(anchorPoint);
            if ((anchorPoint.equals(currentLocation) ? 1 : 0) == constants[2]) {
                this.walkSafely(anchorPoint, t -> constants[2] == (isObjectAt(bats, t) ? 1 : 0));
                return constants[1] != 0;
            }
            return constants[2] != 0;
        }

        if ((constants[1] & (target.distanceTo(player) > constants[1] ? 1 : 0)) != 0) {
            return constants[2] != 0;
        }

        if (constants[2] == (player.isMoving() ? 1 : 0)) {
            Movement.walkTo(player.getWorldLocation().dy(dirOfMove));

            "".length();
            "".length();
            if (" ".length()
                    == ((125 + 34 - 63 + 95 ^ 20 + 133 - 54 + 78) & (0xd ^ 0x1e ^ (0x36 ^ 0x2b) ^ -" ".length()))) return false;
        } else {
            Movement.walkTo(player.getWorldLocation().dy(dirOfMove * constants[7]));
            "".length();
        }

        return constants[1] != 0;
    }

    // true when no wave NPC has orientation 0
    private boolean noneOriented() {
        List<NPC> que = this.getWaveNpcs();
        return que.stream().noneMatch(npc -> (constants[1] & (npc.getOrientation() == 0 ? 1 : 0)) != 0);
    }

    private int distanceToAnchor(WorldPoint point) {
        return point.distanceTo(this.toWorldPoint(anchorRegion));
    }

    private static void initConstants() {
        constants = new int[11];
        DodgeWave.constants[0] = 41 + 24 - 0 + 65 ^ 62 + 119 - 129 + 81;
        DodgeWave.constants[1] = " ".length();
        DodgeWave.constants[2] = (0x89 ^ 0xBF) & ~(0x73 ^ 0x45);
        DodgeWave.constants[3] = 0xD5 ^ 0xBC ^ (0xC ^ 0x6D);
        DodgeWave.constants[4] = -" ".length();
        DodgeWave.constants[5] = "   ".length();
        DodgeWave.constants[6] = 0x31 ^ 0x5 ^ (0x2F ^ 0x1D);
        DodgeWave.constants[7] = -"  ".length();
        DodgeWave.constants[8] = 0x6D ^ 0x76;
        DodgeWave.constants[9] = 0x60 ^ 0x41;
        DodgeWave.constants[10] = ~0x4028 & 0x7D7C;
    }

    static {
        DodgeWave.initConstants();
        anchorRegion = new RegionPoint(constants[8], constants[9], constants[2], constants[10]);
    }
}
