package rennovel.tasks;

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

@TaskDesc(name = "Solving light puzzle", register = true, priority = 5, blocking = true)
public class LightPuzzleTask extends WardenTask {
    private static final Point[] lightPoints;
    private static final int tileObjectId, lightObjectId;
    private static final int[] toggleMasks;
    private Set<WorldPoint> solutionTiles = Collections.emptySet();
    private boolean puzzleActive;
    private int lightMask = -1;

    static {
        lightObjectId = 45384;
        tileObjectId = 45344;

        // Possible corner positions of the puzzle in the scene
        lightPoints = new Point[4];
        lightPoints[0] = new Point(36, 56);
        lightPoints[1] = new Point(36, 44);
        lightPoints[2] = new Point(53, 56);
        lightPoints[3] = new Point(53, 44);

        // Press pattern per grid cell (centre excluded), XORed together to build the solution
        toggleMasks = new int[8];
        toggleMasks[0] = 0x75;
        toggleMasks[1] = 0xba;
        toggleMasks[2] = 0xcd;
        toggleMasks[3] = 0xce;
        toggleMasks[4] = 0x73;
        toggleMasks[5] = 0xb3;
        toggleMasks[6] = 0x5d;
        toggleMasks[7] = 0xae;
    }

    @Inject
    protected LightPuzzleTask(final Client client, final TaskContext taskContext,
                              final TOAConfig config, final TaskServices taskServices) {
        super(client, taskContext, config, taskServices);
    }

    @Override
    public boolean isDone() {
        if (TileObjects.getAll(tileObjectId).stream().anyMatch(Reachable::isInteractable)) {
            return true;
        }

        return false;
    }

    @Subscribe
    public void onGameObjectSpawned(final GameObjectSpawned e) {
        // A light changed, so the board has to be read again
        if (e.getGameObject().getId() == lightObjectId) {
            puzzleActive = false;
        }
    }

    @Subscribe
    public void onGameObjectDespawned(final GameObjectDespawned e) {
        // A light changed, so the board has to be read again
        if (e.getGameObject().getId() == lightObjectId) {
            puzzleActive = false;
        }
    }

    @Subscribe
    public void onGameTick(final GameTick e) {
        // Read the board when it has not been read yet and the puzzle tiles are reachable
        if (!puzzleActive && isDone()) {
            solveLightPuzzle();
        }
    }

    @Override
    public int getCurrentPhase() {
        return TileObjects.getNearest(tileObjectId).getWorldX();
    }

    @Override
    public boolean shouldWait() {
        // Wait if there are 8 light tiles on field
        return TileObjects.getAll(lightObjectId).size() == 8;
    }

    @Override
    public boolean isAtTargetState() {
        // No solution tiles left to walk to
        var nextTile = solutionTiles.stream().findFirst().orElse(null);
        if (nextTile == null) {
            return false;
        }

        Movement.setDestination(nextTile);
        return true;
    }

    @Override
    public void reset() {
        puzzleActive = false;
        lightMask = -1;
        solutionTiles = Collections.emptySet();
    }

    private void solveLightPuzzle() {
        Tile[][] tiles = client.getScene().getTiles()[client.getPlane()];
        Point origin = findPuzzleOrigin(tiles);
        if (origin == null) {
            return;
        }

        // Mark the board as read until a light changes
        puzzleActive = true;

        // Read the current puzzle state
        lightMask = readLightMask(tiles, origin);

        solutionTiles = computeSolutionTiles(origin);
    }

    private Point findPuzzleOrigin(final Tile[][] tiles) {
        // The puzzle's ground tile lies on one of the known corner positions
        for (Point p : lightPoints) {
            var groundObject = tiles[p.getX()][p.getY()].getGroundObject();
            if (groundObject == null || groundObject.getId() != tileObjectId) {
                continue;
            }

            return p;
        }

        return null;
    }

    private int readLightMask(final Tile[][] tiles, final Point origin) {
        int mask = 0;

        for (int i = 0; i < 8; i++) {
            // skip the centre cell of the 3x3 grid
            final int realI = i > 3 ? i + 1 : i;
            final int offsetX = realI % 3;
            final int offsetY = realI / 3;

            var gameObjects = tiles[origin.getX() + offsetX * 2][origin.getY() - offsetY * 2].getGameObjects();

            if (Arrays.stream(gameObjects)
                    .filter(Objects::nonNull)
                    .mapToInt(TileObject::getId).anyMatch(id -> id == lightObjectId)) {
                mask |= (1 << i);
            }
        }

        return mask;
    }

    /**
     * Computes the tiles needed to solve the puzzle
     *
     * @return the scene tiles that still have to be pressed
     */
    private Set<WorldPoint> computeSolutionTiles(final Point origin) {
        // compute target state
        var targetMask = 0;
        for (int i = 0; i < 8; i++) {
            // skip cells whose bit is already set
            if ((lightMask & (1 << i)) == 1 << i) {
                continue;
            }

            targetMask ^= toggleMasks[i];
        }

        // build a solution from the target state
        final var solution = new HashSet<WorldPoint>();
        for (int i = 0; i < 8; i++) {
            if ((targetMask & (1 << i)) != 1 << i) {
                continue;
            }

            // skip the centre cell of the 3x3 grid
            final int realI = i > 3 ? i + 1 : i;
            final int offsetX = realI % 3;
            final int offsetY = realI / 3;

            solution.add(WorldPoint.fromScene(client, origin.getX() + offsetX * 2, origin.getY() - offsetY * 2, client.getPlane()));
        }

        return solution;
    }
}
