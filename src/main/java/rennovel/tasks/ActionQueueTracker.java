/*
 * Keeps a first-in-first-out queue of AkkhaAttack values built from spawned game objects and trims
 * it as certain graphics objects appear, while also tracking a set of tile objects, a list of NPCs
 * and the latest object and NPC of certain IDs. Object spawns append to the queue and stamp
 * queueTick, and graphics IDs 2256 to 2259 pop its head under a tick-spacing rule. Chat messages
 * switch the active flag on or off, or empty the queue, by matching three decrypted patterns. A
 * LOADING game state calls reset, and callers read the shared fields through Lombok getters.
 */
package rennovel.tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;
import javax.inject.Singleton;

import lombok.Getter;
import net.runelite.api.Client;
import net.runelite.api.GameObject;
import net.runelite.api.GameState;
import net.runelite.api.GraphicsObject;
import net.runelite.api.NPC;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.ChatMessage;
import net.runelite.api.events.GameObjectDespawned;
import net.runelite.api.events.GameObjectSpawned;
import net.runelite.api.events.GameStateChanged;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.api.events.NpcDespawned;
import net.runelite.api.events.NpcSpawned;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.TileObjects;

@Singleton
public class ActionQueueTracker {
    @Inject
    private Client client;
    @Getter
    private boolean active;
    /**
     * The head is the oldest attack, and entries are only added from AkkhaAttack.fromObjectId
     * results that are not null; chat, a matching NPC spawn or reset empties it.
     */
    @Getter
    private final Queue<AkkhaAttack> queue = new LinkedList<>();
    private GameObject lastObject;
    @Getter
    private NPC lastNpc;
    /**
     * Client tick of the latest enqueue; lastRemoveTick holds the tick of the latest removal
     * attempt, and both start at 0.
     */
    private int queueTick;
    private int lastRemoveTick;
    @Getter
    private final Set<TileObject> tileObjects = new HashSet<>();
    @Getter
    private final List<NPC> npcs = new ArrayList<>();
    private static final int queueId = 45455;
    public static final int gameObjectId = 45468;
    /**
     * Filled once by the static initializer: index 0 sets active, index 1 clears it and index 2
     * empties the queue.
     */
    private static String[] chatPatterns;

    static
    {
        initChatPatterns();
    }

    @Subscribe
    public void onChatMessage(ChatMessage event) {
        final String message = event.getMessage();
        // The checks are chained with else, so a message that contains more than one pattern only
        // triggers the first match.
        if (isNonZero(message.contains(chatPatterns[0]) ? 1 : 0)) {
            active = true;
        } else if (isNonZero(message.contains(chatPatterns[1]) ? 1 : 0)) {
            active = false;
        }
        else if (isNonZero(message.contains(chatPatterns[2]) ? 1 : 0)) {
            queue.clear();
        }
    }

    @Subscribe
    public void onGameStateChanged(GameStateChanged e) {
        if (isSame(e.getGameState(), GameState.LOADING)) {
            reset();
        }
    }

    @Subscribe
    public void onNpcSpawned(NpcSpawned event) {
        // True for NPC IDs 11790, 11791 or 11792; the new NPC replaces lastNpc and attacks queued
        // before this spawn are discarded.
        if (!isNotEqual(event.getNpc().getId(), 11790) || !isNotEqual(event.getNpc().getId(), 11791) || isEqual(event.getNpc().getId(), 11792)) {
            lastNpc = event.getNpc();
            queue.clear();
        }
        // A list rather than a set, so onNpcDespawned removes a single equal entry.
        if (isEqual(event.getNpc().getId(), 11708)) {
            npcs.add(event.getNpc());
        }

    }

    @Subscribe
    public void onNpcDespawned(NpcDespawned e) {
        if (isEqual(e.getNpc().getId(), 11708)) {
            npcs.remove(e.getNpc());
        }
    }

    @Subscribe
    public void onGameObjectSpawned(GameObjectSpawned event) {
        final GameObject object = event.getGameObject();
        // tileObjects is a set, so a repeated spawn of the same object adds nothing.
        if (isEqual(object.getId(), queueId)) {
            tileObjects.add(object);
        }

        // The same object is also checked against both fixed IDs, so one spawn can update more
        // than one field.
        AkkhaAttack attack = AkkhaAttack.fromObjectId(object.getId());
        if (isNotNull(attack)) {
            queue.add(attack);
            queueTick = client.getTickCount();
        }

        if (isEqual(object.getId(), gameObjectId)) {
            lastObject = object;
        }
    }

    @Subscribe
    public void onGameObjectDespawned(GameObjectDespawned event) {
        final GameObject object = event.getGameObject();
        if (isEqual(object.getId(), queueId)) {
            tileObjects.remove(object);
        }

        if (isEqual(object.getId(), gameObjectId)) {
            lastObject = null;
        }
    }

    @Subscribe
    public void onGraphicsObjectCreated(GraphicsObjectCreated event) {
        GraphicsObject object = event.getGraphicsObject();
        WorldPoint.fromLocal(client, object.getLocation());
        final int clientTick = client.getTickCount();
        int id = event.getGraphicsObject().getId();
         // A graphic with any ID other than 2256, 2257, 2258 or 2259 leaves the queue and both
         // tick stamps untouched.
         if (isNotEqual(id, 2259) && isNotEqual(id, 2258) && isNotEqual(id, 2257) && isNotEqual(id, 2256)) {
            return;
        }

         // drop the oldest queued attack at most once per tick, and not on the tick it was queued
         if (isGreater(clientTick - lastRemoveTick, 1) && !isAtMost(clientTick - queueTick, 1)) {
             // The stamp is set before the emptiness check, so a graphic that arrives while the
             // queue is empty still blocks removal on the next tick. Example: with an attack
             // queued at tick 100 and lastRemoveTick at 90, a graphic at tick 101 gives 101-100=1
             // and does nothing; one at tick 102 gives 2 and removes the head; another at tick 103
             // gives 103-102=1 and is ignored.
             lastRemoveTick = clientTick;
             // Queue.remove throws on an empty LinkedList, hence the guard.
             if (isZero(queue.isEmpty() ? 1 : 0)) {
                 queue.remove();
             }
         }
    }

    public void reset() {
        // Adds every current object with queueId without clearing the set first, so entries
        // already held are kept; active, lastNpc and npcs are not changed.
        tileObjects.addAll(TileObjects.getAll(queueId));
        queue.clear();
    }

    private static void initChatPatterns()
    {
        chatPatterns = new String[3];
        chatPatterns[0] = decryptString("7eyl5Lr7UoX1aH49mQhIXdkvPa9MHCq5", "kdPuq");
        chatPatterns[1] = decryptString("BI7Re+CxtpqS5IBq3u8lD7WZ0agWPnq7", "HteLK");
        chatPatterns[2] = decryptString("PGaVD9AOOjOrGwrWR9vVlw==", "oYqlm");
    }

    /**
     * Hashes the key string with MD5 to a 16-byte Blowfish key, Base64-decodes the input, decrypts
     * it with the provider's default Blowfish mode and padding, and reads the result as UTF-8; on
     * any failure it prints the stack trace and returns null.
     */
    private static String decryptString(String s, String key)
    {
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            SecretKeySpec secretKeySpec = new SecretKeySpec(messageDigest.digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");

            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The callers pass their boolean tests in as 1 or 0 through a conditional expression.
     */
    private static boolean isNonZero(int value)
    {
        return value != 0;
    }

    private static boolean isGreater(int left, int right)
    {
        return left > right;
    }

    private static boolean isNotNull(Object value)
    {
        return value != null;
    }

    private static boolean isNotEqual(int left, int right)
    {
        return left != right;
    }

    private static boolean isZero(int value)
    {
        return value == 0;
    }

    private static boolean isEqual(int left, int right)
    {
        return left == right;
    }

    private static boolean isAtMost(int left, int right)
    {
        return left <= right;
    }

    private static boolean isSame(Object left, Object right)
    {
        return left == right;
    }
}
