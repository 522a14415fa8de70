/*
 * Tracks boss-fight state from game events. It holds the target NPC and the tracked NPCs, the tile
 * objects with one id, and a marker object. It also keeps a first-in, first-out queue of areas.
 * Each mapped object spawn adds an area to the queue, and one of four graphics ids removes the
 * head. A target spawn, a scene load or the third chat phrase clears the queue. Chat phrases are
 * decoded once, when the class loads, and switch the active flag on or off.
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
public class SpawnTracker {
    private NPC targetNpc;
    /**
     * Filled once by the static initializer. Entry 0 switches active on, entry 1 switches it off,
     * and entry 2 empties the pending queue.
     */
    private static String[] messageTriggers;


    private final static int targetId = 45455;
    public static final int markerId = 45468;
    /**
     * Tick of the last graphics event that passed both filters. It starts at 0, so the first event
     * is never held back by this value alone.
     */
    private int lastGraphicsTick;

    @Getter
    private boolean active;

    @Getter
    private final List<NPC> trackedNpcs = new ArrayList<>();

    @Inject
    private Client client;

    private final Set<TileObject> tileObjects = new HashSet<>();

    /**
     * Areas in the order their objects spawned. The head is the oldest one not yet consumed by a
     * graphics event.
     */
    @Getter
    private final Queue<AkkhaArea> pending = new LinkedList<>();
    /**
     * Tick when an area was last queued. A graphics event on this tick or the next one is ignored,
     * so it cannot consume the area that just arrived.
     */
    private int lastSpawnTick;
    private GameObject markerObject;

    @Subscribe
    public void onGameStateChanged(final GameStateChanged event) {
        if (event.getGameState() == GameState.LOADING) {
            // loadTileObjects also empties the pending queue, so areas queued before the load are
            // dropped.
            loadTileObjects();
        }
    }

    @Subscribe
    public void onNpcSpawned(final NpcSpawned event) {
        // check if the npc is the target
        if (event.getNpc().getId() == 11790 || event.getNpc().getId() == 11791 || event.getNpc().getId() == 11792) {
            targetNpc = event.getNpc();
            // A fresh target spawn discards every area queued before it.
            pending.clear();
        }

        // check if npc is a tracked one
        if (event.getNpc().getId() == 11708) {
            trackedNpcs.add(event.getNpc());
        }
    }

    @Subscribe
        public void onChatMessage(final ChatMessage event) {
            final String messageString = event.getMessage();

        // The phrases are tested in order, and only the first match acts. A message that holds
        // phrases 0 and 2 switches on active but leaves the queue alone.
        if (messageString.contains(messageTriggers[0])) {
            active = true;
        } else if (messageString.contains(messageTriggers[1])) {
            active = !true;
        } else if (messageString.contains(messageTriggers[2])) {
            pending.clear();
        }
    }

    @Subscribe
    public void onGameObjectSpawned(final GameObjectSpawned event) {
        GameObject spawnedGameObject = event.getGameObject();
        // check if the game object is a tracked one
        if (spawnedGameObject.getId() == targetId) {
            tileObjects.add(spawnedGameObject);
        }

        // queue the area that belongs to this object, if there is one
        final AkkhaArea areaToStandOn = AkkhaArea.fromObjectId(spawnedGameObject.getId());
        // fromObjectId returns null for ids it does not map. Only mapped ids queue an area and
        // update lastSpawnTick.
        if (areaToStandOn != null) {
            pending.add(areaToStandOn);
            lastSpawnTick = client.getTickCount();
        }

        if (spawnedGameObject.getId() == markerId) {
            markerObject = spawnedGameObject;
        }
    }

    @Subscribe
    public void onGameObjectDespawned(final GameObjectDespawned event) {
        // check if the despawned object is a tracked one
        GameObject despawnedGameObject = event.getGameObject();
        if (despawnedGameObject.getId() == targetId) {
            tileObjects.remove(despawnedGameObject);
        }

        if (despawnedGameObject.getId() == markerId) {
            markerObject = null;
        }
    }

    @Subscribe
    public void onNpcDespawned(final NpcDespawned event) {
        // check if an npc is a tracked one
        if (event.getNpc().getId() == 11708) {
            trackedNpcs.remove(event.getNpc());
        }
    }

    @Subscribe
    public void onGraphicsObjectCreated(final GraphicsObjectCreated event) {
        final GraphicsObject graphicsObject = event.getGraphicsObject();
        final WorldPoint location = WorldPoint.fromLocal(client, graphicsObject.getLocation());
        final int currentTick = client.getTickCount();
        final int graphicsObjectId = event.getGraphicsObject().getId();

        // only the four handled graphics ids are relevant
        if (graphicsObjectId != 2259 && graphicsObjectId != 2258 && graphicsObjectId != 2257 && graphicsObjectId != 2256) {
            return;
        }


        // ignore graphics within a tick of the last handled one or of the last queued area
        if (currentTick - lastGraphicsTick <= 1 || currentTick - lastSpawnTick <= 1) {
            return;
        }

        // update the current tick
        lastGraphicsTick = currentTick;

        // drop the oldest pending area, if any
        if (!pending.isEmpty()) {
            // remove() throws on an empty queue, so the emptiness check comes first.
            pending.remove();
        }
    }

    public void loadTileObjects() {
        // Adds to the set without clearing it, so objects already held stay in place.
        tileObjects.addAll(TileObjects.getAll(targetId));
        pending.clear();
    }


    public NPC getAkkha() {
        return targetNpc;
    }

    // chat phrases checked in onChatMessage
    private static void initStrings() {
        messageTriggers = new String[3];
        messageTriggers[0] = xorDecode("", "");
        messageTriggers[1] = desDecode("", "");
        messageTriggers[2] = xorDecode("", "");
    }

    private static String xorDecode(String input, final String key) {
        // Base64-decodes the input and reads the bytes as UTF-8. Each character is then XORed with
        // the key character at index modulo the key length, so with a 3-character key the fourth
        // character uses key[0].
        byte[] charSet = input.getBytes(StandardCharsets.UTF_8);
        charSet = Base64.getDecoder().decode(charSet);
        input = new String(charSet, StandardCharsets.UTF_8);
        final StringBuilder output = new StringBuilder();
        final char[] secret = key.toCharArray();
        int index = 0;
        final char[] array;
        final int length = (array = input.toCharArray()).length;
        int i = 0;
        while (i < length) {
            final char c = array[i];
            output.append((char)(c ^ secret[index % secret.length]));
            ++index;
            ++i;
        }
        return String.valueOf(output);
    }

    private static String desDecode(final String input, final String key) {
        try {
            // Only the first 8 bytes of the digest are kept, because DES takes an 8-byte key.
            final byte[] secret = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(secret, 8), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // Any failure prints the trace and yields null in place of the phrase.
            e.printStackTrace();
            return null;
        }
    }

    public Set<TileObject> getTileObjects() {
        // Returns the live set, so callers see later adds and removes.
        return tileObjects;
    }

    public SpawnTracker() {
    }

    static {
        // Runs once when the class loads, before any instance handles a chat message.
        initStrings();
    }
}
