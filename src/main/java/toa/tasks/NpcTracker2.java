/*
 * Tracks encounter state from event-bus callbacks: a set of tile objects with one id, a list of
 * NPCs with another id, a boss NPC, a marker object, a flag set by chat text, and a
 * first-in-first-out queue of AkkhaArea values. Object spawns add areas to the queue, four
 * graphics ids remove the oldest entry with a tick-based throttle, and a boss spawn or a matching
 * chat line empties it. A change to LOADING resets the collections and reseeds the object set
 * through TileObjects. The static block fills the constants table before the strings table,
 * because initStrings and both decoders index into it.
 */
package toa.tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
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
public class NpcTracker2
{
    @Inject private Client client;
    private static final int TRACKED_OBJECT_ID = 45455;
    /**
     * Kept in step by spawn and despawn events, and rebuilt in reset.
     */
    private final Set<TileObject> objects;
    private final List<NPC> npcs;
    /**
     * Oldest first: areas join in spawn order and graphics events remove from the head.
     */
    private final Queue<AkkhaArea> pending = new LinkedList<>();
    public static final int MARKER_OBJECT_ID = 45468;
    private NPC npc;
    /**
     * Holds the latest spawned object with id constants[7], which equals MARKER_OBJECT_ID; it is
     * nulled when such an object despawns.
     */
    private GameObject marker;
    private boolean chatFlag;
    /**
     * Tick of the last graphics event that passed the throttle in onGraphicsObjectCreated.
     */
    private int lastEventTick;
    /**
     * Tick at which an area was last queued; the throttle waits on it so a fresh entry is not
     * removed at once.
     */
    private int lastSpawnTick;
    private static String[] strings;

    static {
        // Order matters: initStrings and desDecrypt read constants[12], [13] and [14], so the
        // constants must exist first.
        initConstants();
        initStrings();
    }
    @Subscribe
    public void onNpcDespawned(NpcDespawned despawned)
    {
        // Only NPCs with id constants[11] are ever added to npcs, so other despawns are ignored.
        if (notEqual(despawned.getNpc().getId(), constants[11]))
        {
            return;
        }
        npcs.remove(despawned.getNpc());
    }

    /**
     * Hashes the key, keeps the first constants[14] (8) bytes as a DES key, Base64-decodes data
     * and runs the cipher in mode constants[12], which is 2, the value of Cipher.DECRYPT_MODE. Any
     * exception is printed and null is returned, so a caller can receive null.
     */
    private static String desDecrypt(String data, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");

            SecretKeySpec secretKey = new SecretKeySpec(
                    Arrays.copyOf(
                            sha.digest(key.getBytes(StandardCharsets.UTF_8)),
                            constants[14]
                    ),
                    "DES"
            );

            Cipher cipher = Cipher.getInstance("DES");

            cipher.init(constants[12], secretKey);

            return new String(
                    cipher.doFinal(
                            Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))
                    ),
                    StandardCharsets.UTF_8
            );
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private static int[] constants;

    /**
     * Index table used in place of literals; entries 2 and 7 repeat TRACKED_OBJECT_ID and
     * MARKER_OBJECT_ID.
     */
    private static void initConstants()
    {
        constants = new int[15];
        constants[0] = " ".length();
        constants[1] = "".length() << -" ".length();
        constants[2] = 45455;
        constants[3] = 2259;
        constants[4] = 2258;
        constants[5] = 2257;
        constants[6] = 2256;
        constants[7] = 45468;
        constants[8] = 11790;
        constants[9] = 11791;
        constants[10] = 11792;
        constants[11] = 11708;
        constants[12] = "  ".length();
        constants[13] = "   ".length();
        constants[14] = 8;
    }
    private static void initStrings()
    {
        // Size constants[13] (3) gives the three slots filled below; the slot at index
        // constants[0] comes from desDecrypt and can be null if decryption throws.
        strings = new String[constants[13]];
        strings[constants[1]] = xorDecode(
                "",
                ""
        );
        strings[constants[0]] = desDecrypt(
                "",
                ""
        );
        strings[constants[12]] = xorDecode(
                "",
                ""
        );
    }

    /**
     * Base64-decodes message into UTF-8 text, then XORs each char with the key chars in turn,
     * cycling through tracker % keys.length; with a 3-char key, the fourth char uses the same key
     * char as the first.
     */
    private static String xorDecode(String message, String key)
    {
        message = new String(
                Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8
        );
        StringBuilder res = new StringBuilder();
        char[] keys = key.toCharArray();
        int tracker = constants[1];
        for (char ch : message.toCharArray())
        {
            res.append((char) (ch ^ keys[tracker % keys.length]));
            tracker++;
        }
        return String.valueOf(res);
    }

    public NPC getNpc()
    {
        return npc;
    }

    /**
     * Clears the object set, npcs and pending but leaves npc, marker, chatFlag and the tick fields
     * alone; objects is then reseeded with what TileObjects.getAll returns for id constants[2].
     */
    public void reset()
    {
        objects.clear();
        npcs.clear();
        objects.addAll(TileObjects.getAll(constants[2]));
        pending.clear();
    }

    /**
     * The collections are final and the getters return them directly, so callers see their live
     * contents.
     */
    public NpcTracker2()
    {
        this.objects = new HashSet<>();
        this.npcs = new ArrayList<>();
    }

    public Set<TileObject> getObjects()
    {
        return objects;
    }

    public List<NPC> getNpcs()
    {
        return npcs;
    }

    @Subscribe
    public void onGameStateChanged(GameStateChanged changed)
    {
        // GameState constants are compared by identity; only a change to LOADING triggers reset.
        if (same(changed.getGameState(), GameState.LOADING))
        {
            reset();
        }
    }

    @Subscribe
    public void onGameObjectSpawned(GameObjectSpawned spawned)
    {
        GameObject obj = spawned.getGameObject();

        if (equal(obj.getId(), constants[2]))
        {
            objects.add(obj);
        }

        // Only a non-null result is queued, and queuing stamps lastSpawnTick.
        AkkhaArea area = AkkhaArea.fromObjectId(obj.getId());

        if (notNull(area))
        {
            pending.add(area);
            lastSpawnTick = client.getTickCount();
        }

        if (equal(obj.getId(), constants[7]))
        {
            marker = obj;
        }
    }

    @Subscribe
    public void onGameObjectDespawned(GameObjectDespawned despawned)
    {
        GameObject obj = despawned.getGameObject();

        if (equal(obj.getId(), constants[2]))
        {
            objects.remove(obj);
        }

        if (equal(obj.getId(), constants[7]))
        {
            marker = null;
        }
    }

    @Subscribe
    public void onGraphicsObjectCreated(GraphicsObjectCreated created)
    {
        GraphicsObject obj = created.getGraphicsObject();
        WorldPoint loc = WorldPoint.fromLocal(client, obj.getLocation());
        int tick = client.getTickCount();
        final int gfx = created.getGraphicsObject().getId();
        // Only graphics ids constants[3] to constants[6] go further.
        if (notEqual(gfx, constants[3])
                && notEqual(gfx, constants[4])
                && notEqual(gfx, constants[5])
                && notEqual(gfx, constants[6]))
        {
            return;
        }

        // drop the oldest pending area at most once per tick, unless one was just queued
        if (greater(tick - lastEventTick, constants[0])
                && !atMost(tick - lastSpawnTick, constants[0]))
        {
            // Reached only when both the last passed event and the last spawn are more than
            // constants[0] (1) ticks back: with the last event at tick 100 and no recent spawn, an
            // event at 101 is skipped and one at 102 passes.
            lastEventTick = tick;

            // same compares autoboxed Booleans, which are cached instances, so this tests
            // pending.isEmpty() against constants[1] != 0 by value.
            if (same(pending.isEmpty(), constants[1] != 0))
            {
                pending.remove();
            }
        }

    }

    @Subscribe
    public void onNpcSpawned(NpcSpawned spawned)
    {
        // Ids constants[8], [9] and [10] become the boss npc and wipe pending, which drops areas
        // queued before the spawn; !notEqual is the same test as equal.
        if (!notEqual(spawned.getNpc().getId(), constants[8])
                || !notEqual(spawned.getNpc().getId(), constants[9])
                || equal(spawned.getNpc().getId(), constants[10]))
        {
            npc = spawned.getNpc();
            pending.clear();
        }
        // Separately from the check above, id constants[11] is appended to npcs.
        if (!equal(spawned.getNpc().getId(), constants[11]))
        {
            return;
        }
        npcs.add(spawned.getNpc());
    }

    public Queue<AkkhaArea> getPending()
    {
        return pending;
    }

    @Subscribe
    public void onChatMessage(ChatMessage message)
    {
        String m = message.getMessage();
        // The decoded strings are checked in order and only the first match acts: the first sets
        // chatFlag to true because constants[0] is 1, the second sets it from constants[1] != 0,
        // and the third clears pending.
        if (m.contains(strings[constants[1]]))
        {
            chatFlag = constants[0] != 0;
        }
        else if (m.contains(strings[constants[0]]))
        {
            chatFlag = constants[1] != 0;
        }
        else if (m.contains(strings[constants[12]]))
        {
            pending.clear();
        }
    }

    public boolean isChatFlagged()
    {
        return chatFlag;
    }

    private static boolean notNull(Object object) {
        return object != null;
    }

    private static boolean atMost(int n, int n2) {
        return n <= n2;
    }

    private static boolean greater(int n, int n2) {
        return n > n2;
    }

    private static boolean notEqual(int n, int n2) {
        return n != n2;
    }

    private static boolean same(Object object, Object object2) {
        return object == object2;
    }

    private static boolean equal(int n, int n2) {
        return n == n2;
    }
}
