package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.runelite.api.Client;
import net.runelite.api.Point;
import net.runelite.api.Tile;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GameObjectDespawned;
import net.runelite.api.events.GameObjectSpawned;
import net.runelite.api.events.GameTick;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Solving light puzzle", priority = 5, register = true, blocking = true)
public class LightPuzzleTask extends RangedWardenPhase {
    private static final int lightObjectId = 45344;
    private static final int puzzleObjectId = 45384;
    // Bit mask of the tiles toggled by each of the eight puzzle tiles
    private static final int lightMasks[] = new int[] {117, 186, 205, 206, 115, 179, 93, 174};
    private static final Point lightPoints[] = new Point[]{
            new Point(36, 56), new Point(36, 44), new Point(53, 56), new Point(53, 44),
    };
    private Set<WorldPoint> targets;
    private int state = -1;
    private boolean ready;
    
    @Inject
    protected LightPuzzleTask(Client client, PluginContext ctx, TOAConfig config, OverlayData overlayData) {
        super(client, ctx, config, overlayData);
        this.targets = Collections.emptySet();
    }
    
    @Override
    public int getPuzzleX() {
        return TileObjects.getNearest(lightObjectId).getWorldX();
    }
    
    @Override
    public boolean isNpcNearby() {
        return TileObjects.getAll(puzzleObjectId).size() == 8;
    }
    
    @Override
    public boolean tryNextStep() {
        var next = this.targets.stream().findFirst().orElse(null);
        if (next != null) {
            Movement.setDestination(next);
            return true;
        }
        return false;
    }
    
    @Override
    public boolean isBossTargeted() {
        return TileObjects.getAll(lightObjectId).stream().anyMatch(Reachable::isInteractable);
    }
    
    @Override
    public void reset() {
        this.ready = false;
        this.state = -1;
        this.targets = Collections.emptySet();
    }
    
    private void refreshState() {
        var scene = this.client.getScene();
        var tiles = scene.getTiles()[this.client.getPlane()];
        var point = findStartPoint(tiles);
        if (point == null) {
            return;
        }
        this.ready = true;
        this.state = readLightState(tiles, point);
        this.targets = computeTargets(point);
    }
    
    private int readLightState(Tile[][] tiles, Point point) {
        int value = 0;
        for (int i = 0; i < 8; i++) {
            // indices above 3 skip the centre tile of the 3x3 grid
            int x = i > 3 ? i + 1 : i;
            int dx = (x % 3) * 2;
            int dy = (x / 3) * 2;
            var tile = tiles[point.getX() + dx][point.getY() - dy];
            var match = Arrays.stream(tile.getGameObjects())
                    .filter(Objects::nonNull)
                    .mapToInt(TileObject::getId)
                    .anyMatch(id -> id == puzzleObjectId ? true : false);
            if (match) {
                value |= 1 << i;
            }
        }
        return value;
    }
    
    private Set<WorldPoint> computeTargets(Point point) {
        int mask = 0;
        for (int i = 0; i < 8; i++) {
            if ((this.state & (1 << i)) != (1 << i)) {
                mask ^= lightMasks[i];
            }
        }
        var found = new HashSet<WorldPoint>();
        for (int i = 0; i < 8; i++) {
            if ((mask & (1 << i)) == (1 << i)) {
                // indices above 3 skip the centre tile of the 3x3 grid
                int x = i > 3 ? i + 1 : i;
                int dx = (x % 3) * 2;
                int dy = (x / 3) * 2;
                found.add(WorldPoint.fromScene(
                        this.client,
                        point.getX() + dx,
                        point.getY() - dy,
                        this.client.getPlane()
                ));
            }
        }
        return found;
    }
    
    private Point findStartPoint(Tile[][] tiles) {
        for (var point : lightPoints) {
            var object = tiles[point.getX()][point.getY()].getGroundObject();
            if (object == null) {
                continue;
            }
            if (object.getId() == lightObjectId) {
                return point;
            }
        }
        return null;
    }
    
    @Subscribe
    public void onGameTick(GameTick event) {
        if (!this.ready && isBossTargeted()) {
            refreshState();
        }
    }
    
    @Subscribe
    public void onObjectSpawned(GameObjectSpawned event) {
        if (event.getGameObject().getId() == puzzleObjectId) {
            this.ready = false;
        }
    }
    
    @Subscribe
    public void onObjectDespawned(GameObjectDespawned event) {
        if (event.getGameObject().getId() == puzzleObjectId) {
            this.ready = false;
        }
    }
}
