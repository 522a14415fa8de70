/*
 * Moves the local player off lightning strike tiles while the nearest NPC is animating. Each
 * execute call scans the client's graphics objects and sorts their tiles into strike tiles (a
 * strike object past frame 4), lightning tiles and warning tiles keyed by the frame of their
 * object. It then ranks the walkable tiles near the player on SAFE_POINT's row by warning frame
 * and by distance to the NPC. It either stays put, returning false, or sets a movement destination
 * and returns true. onGraphicsObjectCreated separately keeps expiryTicks, and the static block
 * builds the value and message tables everything reads.
 */
package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.GraphicsObject;
import net.runelite.api.Point;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(
        name = "Dodging lightning",
        priority = 50,
        blocking = true,
        register = true
)
public class DodgeLightningTask extends WardenBaseTask {
    @Inject
    private GraphicsTracker helper;
    /**
     * Maps each created graphics object to the last tick it is kept: strikes get 3 ticks and other
     * objects 6, counted from the tick they appeared.
     */
    private final Map<GraphicsObject, Integer> expiryTicks = new HashMap<>();
    /**
     * Tick count at the most recent Movement.setDestination call in execute.
     */
    private int lastMoveTick;
    /**
     * Only its Y coordinate is read, after toWorldPoint, to restrict candidate tiles to one row.
     */
    private static final Point SAFE_POINT;
    private static final int LIGHTNING_OBJECT_ID;
    private static final int STRIKE_OBJECT_ID;
    /**
     * Objects that are neither lightning nor strike are recorded as warnings only while their
     * frame is below this value (13).
     */
    private static final int WARNING_FRAME_LIMIT;
    /**
     * A strike object counts as dangerous once past this frame (4); execute also lets the player
     * stay on a tile whose warning frame is at or below it.
     */
    private static final int STRIKE_FRAME;
    @Inject
    private TaskSleeper sleeper;
    // strings
    private static String[] messages;
    /**
     * Shared value table read by index: the static block maps index 1 to the lightning id, 2 to
     * the strike id, 3 to STRIKE_FRAME, 4 to WARNING_FRAME_LIMIT and 11 and 12 to SAFE_POINT,
     * while indices 0 and 6 act as false and true and 13 sizes messages.
     */
    private static int[] constants;
    /**
     * Must run before any other static code, because initMessages, the static final fields and the
     * methods all index into constants.
     */
    private static void initConstants() {
        constants = new int[15];
        constants[0] = 0;
        constants[1] = 2197;
        constants[2] = 2251;
        constants[3] = 4;
        constants[4] = 13;
        constants[5] = 2;
        constants[6] = 1;
        constants[7] = 3;
        constants[8] = 6;
        constants[9] = 10;
        constants[10] = -1;
        constants[11] = 31;
        constants[12] = 37;
        constants[13] = 5;
        constants[14] = 8;
    }

    /**
     * Fills the five log messages that execute uses at indices 0 to 4; each slot goes through one
     * of the decoder helpers below.
     */
    private static void initMessages() {
        messages = new String[constants[13]];
        messages[constants[0]] = decodeXor("", "");
        messages[constants[6]] = decryptWithBlankKey("", "");
        messages[constants[5]] = decryptDesWithKey("", "");
        messages[constants[7]] = decryptDesWithKey("", "");
        messages[constants[3]] = decryptWithBlankKey("", "");
    }

    /**
     * Comparison helpers used in place of direct operators; each returns the plain result of its
     * operator.
     */
    private static boolean intEquals(int a, int b) {
        return a == b;
    }

    private static boolean lessThan(int a, int b) {
        return a < b;
    }

    private static boolean greaterThan(int a, int b) {
        return a > b;
    }

    private static boolean greaterOrEqual(int a, int b) {
        return a >= b;
    }

    private static boolean lessOrEqual(int a, int b) {
        return a <= b;
    }

    private static boolean isZero(int v) {
        return v == 0;
    }

    private static boolean isNonZero(int v) {
        return v != 0;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    @Inject
    protected DodgeLightningTask(Client client, TaskContext context, TOAConfig config) {
        super(client, context, config);
    }

    /**
     * Runs for each created graphics object. It prunes first, so the map holds only entries whose
     * expiry tick has not passed, then records the new object.
     */
    @Subscribe
    public void onGraphicsObjectCreated(GraphicsObjectCreated event) {
        GraphicsObject obj = event.getGraphicsObject();
        // An entry is dropped only once the current tick is strictly past its expiry. For example,
        // a strike seen at tick 100 is stored as 103, survives events at tick 103 and is removed
        // at tick 104.
        expiryTicks.values().removeIf(expiry -> expiry < client.getTickCount());
        if (intEquals(obj.getId(), STRIKE_OBJECT_ID)) {
            expiryTicks.put(obj, client.getTickCount() + constants[7]);
        } else {
            expiryTicks.put(obj, client.getTickCount() + constants[8]);
        }
    }

    @Override
    public boolean execute() {
        // Outside the NPC's animation nothing is dodged, and the task reports no work (false).
        if (isZero(isNpcAnimating() ? 1 : 0)) {
            return constants[0] != 0;
        }

        Set<WorldPoint> strikeTiles = new HashSet<>();

        Set<WorldPoint> safeTiles = new HashSet<>();

        Map<WorldPoint, GraphicsObject> allTiles = new HashMap<>();

        // Objects on the same tile overwrite each other in allTiles, so the last warning object
        // iterated for a tile decides that tile's frame.
        for (GraphicsObject object : client.getGraphicsObjects()) {
            WorldPoint wp = WorldPoint.fromLocal(client, object.getLocation());

            if (intEquals(object.getId(), LIGHTNING_OBJECT_ID)) {
                safeTiles.add(wp);
                continue;
            }

            // A strike object marks its tile unsafe only after frame 4; either way, strikes never
            // enter allTiles because of the continue below.
            if (intEquals(object.getId(), STRIKE_OBJECT_ID) && greaterThan(object.getFrame(), STRIKE_FRAME)) {
                strikeTiles.add(wp);
            }

            if (intEquals(object.getId(), STRIKE_OBJECT_ID)) {
                continue;
            }

            if (lessThan(object.getFrame(), WARNING_FRAME_LIMIT)) {
                allTiles.put(wp, object);
            }
        }

        WorldPoint playerLoc = Players.getLocal().getWorldLocation();

        // A lower warning frame ranks first (tiles with no warning rank as -1), and ties go to the
        // tile nearest the centre of the nearest NPC's area.
        Comparator<WorldPoint> safetyRank = Comparator
                .comparingDouble((WorldPoint wp) -> getFrameAt(allTiles, wp))
                .thenComparingDouble(wp -> wp.distanceToHypotenuse(getNearestNpc().getWorldArea().getCenter()));

        // Candidates are the tiles of the area built around the player that are not strike tiles,
        // lie on SAFE_POINT's row and are walkable; the player's own tile is among them.
        WorldPoint bestSafe = playerLoc.createWorldArea(constants[5]).toWorldPointList().stream()
                .filter(loc -> isZero(strikeTiles.contains(loc) ? 1 : 0))
                .filter(loc -> intEquals(toWorldPoint(SAFE_POINT).getWorldY(), loc.getWorldY()))
                .filter(Reachable::isWalkable)
                .min(safetyRank)
                .orElse(null);

        // For the player's tile, getFrameAt never replaces a late frame with -1, so this is the
        // raw frame, or -1 when no warning lies underneath.
        int currentFrame = getFrameAt(allTiles, playerLoc);

        // Standing still is allowed when the tile is not a strike tile and its warning, if any, is
        // at frame 4 or earlier; for example, frame 3 stays and frame 5 moves on.
        if (isZero(strikeTiles.contains(playerLoc) ? 1 : 0) && lessOrEqual(currentFrame, STRIKE_FRAME)) {
            Log.info(messages[constants[0]]);
            return constants[0] != 0;
        }

        // With no candidate, the player waits if it is not on a strike tile; otherwise it logs and
        // searches again, this time also excluding its current tile.
        if (isNull(bestSafe)) {
            if (isZero(strikeTiles.contains(playerLoc) ? 1 : 0)) {
                Log.info(messages[constants[6]]);
                return constants[0] != 0;
            } else {
                Log.info(messages[constants[5]]);
                // fully unsafe — pick any other tile on the row
                bestSafe = playerLoc.createWorldArea(constants[5]).toWorldPointList().stream()
                        .filter(wp -> isZero(wp.equals(Players.getLocal().getWorldLocation()) ? 1 : 0))
                        .filter(wp -> isZero(strikeTiles.contains(wp) ? 1 : 0))
                        .filter(wp -> intEquals(toWorldPoint(SAFE_POINT).getWorldY(), wp.getWorldY()))
                        .filter(Reachable::isWalkable)
                        .min(safetyRank)
                        .orElse(null);
                if (isNull(bestSafe)) {
                    Log.info(messages[constants[7]]);
                    return constants[0] != 0;
                }
            }
        }

        // When the best tile is where the player already stands, it returns true only if the
        // warning under the player is past frame 6, and false otherwise.
        if (isNonZero(bestSafe.equals(Players.getLocal().getWorldLocation()) ? 1 : 0)) {
            Log.info(messages[constants[3]]);
            return greaterThan(currentFrame, constants[8]) ? constants[6] != 0 : constants[0] != 0;
        }

        // Otherwise it walks to the chosen tile and records the tick; returning true reports that
        // an action was taken.
        Movement.setDestination(bestSafe);
        lastMoveTick = client.getTickCount();
        return constants[6] != 0;
    }

    // Tiles other than the player's with a frame at or past the limit rank like empty tiles
    private int getFrameAt(Map<WorldPoint, GraphicsObject> allTiles, WorldPoint wp) {
        // getFrame yields -1 for tiles with no warning object, and only tiles other than the
        // player's are remapped. For example, a neighbour at frame 11 ranks -1, like an empty
        // tile, while frame 11 under the player stays 11.
        boolean atPlayer = wp.equals(Players.getLocal().getWorldLocation());
        int frame = getFrame(allTiles, wp);
        if (isZero(atPlayer ? 1 : 0) && greaterOrEqual(frame, constants[9])) {
            return constants[10];
        }
        return frame;
    }

    /**
     * Looks the tile up in the warning map and returns its object's frame, or -1 when the tile has
     * no entry.
     */
    private int getFrame(Map<WorldPoint, GraphicsObject> havocTiles, WorldPoint wp) {
        return Optional.ofNullable(havocTiles.get(wp)).map(GraphicsObject::getFrame).orElse(constants[10]);
    }

    static {
        // initConstants must run before initMessages and before the final-field assignments, since
        // both read the constants table.
        initConstants();
        initMessages();
        STRIKE_FRAME = constants[3];
        LIGHTNING_OBJECT_ID = constants[1];
        STRIKE_OBJECT_ID = constants[2];
        WARNING_FRAME_LIMIT = constants[4];
        SAFE_POINT = new Point(constants[11], constants[12]);
    }

    // Base64-decodes the text, then XORs it with the repeating key
    private static String decodeXor(String encoded, String key) {
        // The decoded bytes are read as UTF-8 text, and each character is XORed with the key
        // character at its index modulo the key length; with a three-character key, for example,
        // the fifth character uses key character 1.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] k = key.toCharArray();
        int keyOffset = constants[0];
        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ k[keyOffset % k.length]));
            keyOffset += constants[6]; // 1 - increment key offset
        }

        return String.valueOf(result);
    }

    /**
     * Hashes keyString with a MessageDigest and uses the digest bytes as the secret key, then
     * Base64-decodes cipherText, decrypts it and reads the result as UTF-8. Any exception is
     * printed and null is returned instead.
     */
    private static String decryptWithBlankKey(String cipherText, String keyString) {
        try {
            SecretKeySpec key = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(keyString.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher cipher = Cipher.getInstance("");

            cipher.init(Cipher.DECRYPT_MODE, key);

            return new String(cipher.doFinal(
                    Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptWithBlankKey but with DES: the digest is cut to its first 8 bytes
     * (constants[14]) because a DES key is 8 bytes long, and failures print the stack trace and
     * return null.
     */
    private static String decryptDesWithKey(String cipherText, String keyString) {
        try {
            SecretKeySpec key = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("")
                            .digest(keyString.getBytes(StandardCharsets.UTF_8)), constants[14]),
                    "DES");

            Cipher cipher = Cipher.getInstance("DES");

            cipher.init(Cipher.DECRYPT_MODE, key);

            return new String(cipher.doFinal(
                    Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
