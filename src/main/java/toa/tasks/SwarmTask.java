package toa.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;
import net.runelite.api.Client;
import net.runelite.api.GraphicsObject;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.Point;
import net.runelite.api.TileObject;
import net.runelite.api.coords.Direction;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;
import net.unethicalite.api.widgets.Dialog;

public abstract class SwarmTask extends AbstractTask {

    private static String[] strings;

    static {
        initStrings();
    }

    protected static final int[] npcIds = new int[] {
            11719, 11720, 11723
    };

    private static final List<Point> cornerPoints = List.of(
            new Point(34, 34),
            new Point(29, 35),
            new Point(28, 30),
            new Point(33, 29)
    );

    protected static final List<Point> gridPoints = List.of(
            new Point(39, 34), new Point(39, 35), new Point(38, 35), new Point(37, 35),
            new Point(39, 36), new Point(38, 36), new Point(37, 36),
            new Point(39, 37), new Point(38, 37), new Point(37, 37),
            new Point(39, 38), new Point(38, 38), new Point(37, 38),
            new Point(29, 40), new Point(28, 40), new Point(28, 39),
            new Point(28, 38), new Point(27, 40), new Point(27, 39),
            new Point(27, 38), new Point(26, 40), new Point(26, 39),
            new Point(26, 38), new Point(25, 40), new Point(25, 39),
            new Point(25, 38), new Point(23, 30), new Point(23, 29),
            new Point(24, 29), new Point(25, 29), new Point(23, 28),
            new Point(24, 28), new Point(25, 28), new Point(23, 27),
            new Point(24, 27), new Point(25, 27), new Point(23, 26),
            new Point(24, 26), new Point(25, 26), new Point(33, 24),
            new Point(34, 24), new Point(34, 25), new Point(34, 26),
            new Point(35, 24), new Point(35, 25), new Point(35, 26),
            new Point(36, 24), new Point(36, 25), new Point(36, 26),
            new Point(37, 24), new Point(37, 25), new Point(37, 26)
    );

    protected static final int spotAnimId = 2146;

    protected static final int objectId = 45504;

    private static final int graphicsIdA = 1447;

    private static final int graphicsIdB = 1446;

    private static final int graphicsIdC = 2111;

    private static final int graphicsIdD = 2112;

    protected static final int typeId = 14164;

    @Setter
    @Getter
    protected static boolean swarming;

    private final TaskType mode;

    protected SwarmTask(Client client, TaskContext context, TOAConfig config, TaskType mode) {
        super(client, context, config);
        this.mode = mode;
    }

    protected SwarmTask(Client client, TaskContext context, TOAConfig config) {
        this(client, context, config, null);
    }

    private static void initStrings() {
        strings = new String[9];
        strings[0] = decryptWithDigestKey("", "");
        strings[1] = decryptXor("", "");
        strings[2] = decryptWithDigestKey("", "");
        strings[3] = decryptWithDigestKey("", "");
        strings[4] = decryptWithDigestKey("", "");
        strings[5] = decryptXor("", "");
        strings[6] = decryptDes("", "");
        strings[7] = decryptWithDigestKey("", "");
        strings[8] = decryptXor("", "");
    }

    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String data, String key) {
        data = new String(Base64.getDecoder()
                .decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : data.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    private static String decryptWithDigestKey(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean hasNearbyNpc() {
        return hasNpc(npcIds);
    }

    @Override
    public boolean interactNpc() {
        if (super.interactNpc()) {
            return true;
        }

        if (Dialog.isOpen() && Dialog.canContinue()) {
            Dialog.continueSpace();
            return true;
        }

        NPC npc = NPCs.getNearest(strings[4], strings[5]);

        if (npc == null) {
            return false;
        }

        if (npc.hasAction(strings[6])) {
            npc.interact(strings[7]);
            return true;
        }

        npc.interact(strings[8]);
        return true;
    }

    public boolean isSpotAnimated() {
        return client.getLocalPlayer().hasSpotAnim(spotAnimId);
    }

    @Override
    public boolean interactTileObject() {
        TileObject altar = TileObjects.getNearest(strings[2]);

        if (altar != null && Reachable.isInteractable(altar)) {
            altar.interact(strings[3]);
            return true;
        }

        return false;
    }

    public NPC getNearestNpc() {
        return NPCs.getNearest(npcIds);
    }

    @Override
    public boolean isNpcInteractable() {
        NPC nearest = NPCs.getNearest(strings[0], strings[1]);
        return nearest != null && Reachable.isInteractable(nearest);
    }

    public boolean isNearDestination() {
        WorldPoint destination = Movement.getDestination();
        Player local = Players.getLocal();

        int distance = Movement.isRunEnabled() ? 2 : 1;
        return destination == null || destination.distanceTo2D(local.getWorldLocation()) <= distance;
    }

    public List<TileObject> getTileObjectsById() {
        return TileObjects.getAll(objectId);
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getEquipmentSetup() {
        return config.kephriGearSwap();
    }

    public TaskType getMode() {
        NPC npc = getNearestNpc();
        if (npc != null && npc.getId() != npcIds[1]) {
            return TaskType.ATTACK;
        }
        swarming = false;
        return TaskType.SWARM;
    }

    public Direction getDirection() {
        Player local = Players.getLocal();
        WorldPoint localPoint = local.getWorldLocation();
        WorldPoint npcPoint = getNearestNpc().getWorldLocation();

        int localX = localPoint.getWorldX();
        int localY = localPoint.getWorldY();

        int npcX = npcPoint.getWorldX();
        int npcY = npcPoint.getWorldY();

        // No direction is worked out yet; always returns null.
        if (localX < npcX) {
        }

        return null;
    }

    protected Set<WorldPoint> getGraphicsTiles() {
        Set<WorldPoint> graphicsTiles = new HashSet<>();

        for (GraphicsObject object : client.getGraphicsObjects()) {
            if (object.getId() == graphicsIdA || object.getId() == graphicsIdB || object.getId() == graphicsIdC
                    || object.getId() == graphicsIdD) {

                LocalPoint localPoint = object.getLocation();
                if (localPoint == null) {
                    continue;
                }

                graphicsTiles.add(WorldPoint.fromLocal(client, localPoint));
            }
        }
        return graphicsTiles;
    }

    @Override
    public boolean canProceed() {
        TaskType currentMode = getMode();

        if (currentMode != mode && mode != null) {
            return false;
        }

        return tryAction();
    }

    protected abstract boolean tryAction();

    protected WorldPoint findFreeTile() {
        // First pass prefers walkable tiles holding the object, second pass takes walkable tiles without it.
        for (Point pointGrid : gridPoints) {
            WorldPoint tile = toWorldPoint(pointGrid);

            if (!TileObjects.getAll(object -> object.getWorldLocation().equals(tile) && object.getId() == objectId).isEmpty()) {
                WorldPoint worldPoint = toWorldPoint(pointGrid);

                if (Reachable.isWalkable(worldPoint)) {
                    return worldPoint;
                }
            }
        }

        for (Point pointGrid : gridPoints) {
            WorldPoint tile = toWorldPoint(pointGrid);

            if (!TileObjects.getAll(object -> object.getWorldLocation().equals(tile) && object.getId() == objectId).isEmpty()) {
                continue;
            }

            if (Reachable.isWalkable(tile)) {
                return tile;
            }
        }

        return Players.getLocal().getWorldLocation();
    }

    protected List<WorldPoint> getGridWorldPoints() {
        return cornerPoints.stream().map(this::toWorldPoint).collect(Collectors.toList());
    }

    @Override
    public int getPriority() {
        return typeId;
    }

}
