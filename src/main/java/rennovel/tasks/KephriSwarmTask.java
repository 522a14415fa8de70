package rennovel.tasks;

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

public abstract class KephriSwarmTask extends BaseTask {
    protected static final int[] npcIds = new int[]{11719, 11720, 11721};

    private static final List<Point> swarmOffsets = List.of(
            new Point(34, 34),
            new Point(29, 35),
            new Point(28, 30),
            new Point(33, 29)
    );

    protected static final List<Point> swarmPoints = List.of(
            new Point(39, 34),
            new Point(39, 35),
            new Point(38, 35),
            new Point(37, 35),
            new Point(39, 36),
            new Point(38, 36),
            new Point(37, 36),
            new Point(39, 37),
            new Point(38, 37),
            new Point(37, 37),
            new Point(39, 38),
            new Point(38, 38),
            new Point(37, 38),
            new Point(29, 40),
            new Point(28, 40),
            new Point(28, 39),
            new Point(28, 38),
            new Point(27, 40),
            new Point(27, 39),
            new Point(27, 38),
            new Point(26, 40),
            new Point(26, 39),
            new Point(26, 38),
            new Point(25, 40),
            new Point(25, 39),
            new Point(25, 38),
            new Point(23, 30),
            new Point(23, 29),
            new Point(24, 29),
            new Point(25, 29),
            new Point(23, 28),
            new Point(24, 28),
            new Point(25, 28),
            new Point(23, 27),
            new Point(24, 27),
            new Point(25, 27),
            new Point(23, 26),
            new Point(24, 26),
            new Point(25, 26),
            new Point(33, 24),
            new Point(34, 24),
            new Point(34, 25),
            new Point(34, 26),
            new Point(35, 24),
            new Point(35, 25),
            new Point(35, 26),
            new Point(36, 24),
            new Point(36, 25),
            new Point(36, 26),
            new Point(37, 24),
            new Point(37, 25),
            new Point(37, 26)
    );

    // NPC and object names and actions
    private static String[] STRINGS;

    private static final int swarmGraphicId;
    private final AttackStyle currentAction;
    protected static boolean swarming;

    private static final int attackAnimId;
    private static final int swarmAnimId;

    protected static final int objectId;

    protected static final int priority;
    protected static final int spotAnimId;

    private static final int hazardGraphicId;

    static {
        initStrings();
        spotAnimId = 2146;
        attackAnimId = 1447;
        hazardGraphicId = 2111;
        swarmGraphicId = 2112;
        objectId = 45504;
        priority = 14164;
        swarmAnimId = 1446;
    }

    protected KephriSwarmTask(Client client, TaskContext context, TOAConfig config) {
        this(client, context, config, null);
    }

    protected KephriSwarmTask(Client client, TaskContext context, TOAConfig config, AttackStyle currentAction) {
        super(client, context, config);
        this.currentAction = currentAction;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSwapConfig() {
        return equipmentSetups.kephriGearSwap();
    }

    @Override
    public boolean isReadyForNext() {
        if (getNextAction() != currentAction && currentAction != null) {
            return false;
        }

        return isReady();
    }

    protected abstract boolean isReady();

    @Override
    public int getPriority() {
        return priority;
    }

    public Direction getFacingDirection() {
        WorldPoint local = Players.getLocal().getWorldLocation();
        WorldPoint swarm = findSwarmNpc().getWorldLocation();

        if (local.getWorldX() < swarm.getWorldX()) {
            return null;
        }

        return null;
    }

    protected Set<WorldPoint> getHazardTiles() {
        Set<WorldPoint> hazards = new HashSet<>();
        for (GraphicsObject graphicsObject : clientAccess.getGraphicsObjects()) {
            boolean isAttack = graphicsObject.getId() == attackAnimId;
            boolean isSwarmAnim = graphicsObject.getId() == swarmAnimId;
            boolean isHazard = graphicsObject.getId() == hazardGraphicId;
            boolean isSwarm = graphicsObject.getId() == swarmGraphicId;
            if (!isAttack && !isSwarmAnim && !isHazard && !isSwarm) continue;
            LocalPoint lp = graphicsObject.getLocation();
            if (lp == null) continue;
            hazards.add(WorldPoint.fromLocal(clientAccess, lp));
        }
        return hazards;
    }

    @Override
    public boolean hasInteractableNpc() {
        NPC npc = NPCs.getNearest(STRINGS[0], STRINGS[1]);
        return npc != null && Reachable.isInteractable(npc);
    }

    public boolean hasSpotAnim2() {
        return clientAccess.getLocalPlayer().hasSpotAnim(spotAnimId);
    }

    public boolean isNearDestination() {
        WorldPoint destination = Movement.getDestination();
        Player self = Players.getLocal();

        int distance = Movement.isRunEnabled() ? 2 : 1;
        return destination == null || destination.distanceTo2D(self.getWorldLocation()) <= distance;

    }

    public List<TileObject> getSwarmObjects() {
        return TileObjects.getAll(objectId);
    }

    @Override
    public boolean hasNpcIds() {
        return matchesNpcIds(npcIds);
    }

    public AttackStyle getNextAction() {
        NPC swarmNpc = findSwarmNpc();
        if (swarmNpc == null || swarmNpc.getId() == npcIds[1]) {
            swarming = false;
            return AttackStyle.SWARM;
        }
        return AttackStyle.ATTACK;
    }

    public NPC findSwarmNpc() {
        return NPCs.getNearest(npcIds);
    }

    protected WorldPoint findSafeTile() {
        // First pass takes walkable tiles that hold the object, second pass walkable tiles without it
        for (Point swarmPoint : swarmPoints) {
            WorldPoint point = toWorldPoint(swarmPoint);
            List<TileObject> objs = TileObjects.getAll(o -> o.getWorldLocation().equals(point) && o.getId() == objectId);
            if (!objs.isEmpty()) {
                WorldPoint loc = toWorldPoint(swarmPoint);
                if (Reachable.isWalkable(loc)) {
                    return loc;
                }
            }
        }

        for (Point swarmPoint : swarmPoints) {
            WorldPoint point = toWorldPoint(swarmPoint);
            List<TileObject> objs = TileObjects.getAll(o -> o.getWorldLocation().equals(point) && o.getId() == objectId);
            if (objs.isEmpty() && Reachable.isWalkable(point)) {
                return point;
            }
        }

        return Players.getLocal().getWorldLocation();
    }

    protected List<WorldPoint> getSwarmTiles() {
        return swarmOffsets.stream().map(this::toWorldPoint).collect(Collectors.toList());
    }

    @Override
    public boolean interactNearestObject() {
        TileObject obj = TileObjects.getNearest(STRINGS[2]);
        if (obj == null || Reachable.isInteractable(obj) == false) return false;
        obj.interact(STRINGS[3]);
        return true;
    }

    @Override
    public boolean handleNpcInteraction() {
        if (super.handleNpcInteraction()) return true;
        if (Dialog.isOpen() && Dialog.canContinue()) {
            Dialog.continueSpace();
            return true;
        }

        NPC kephri = NPCs.getNearest(STRINGS[4], STRINGS[5]);
        if (kephri == null) return false;
        if (kephri.hasAction(STRINGS[6])) {
            kephri.interact(STRINGS[7]);
        } else {
            kephri.interact(STRINGS[8]);
        }
        return true;
    }

    public static boolean isSwarming() {
        return swarming;
    }

    public static void setSwarming(boolean val) {
        swarming = val;
    }

    private static void initStrings() {
        STRINGS = new String[9];
        STRINGS[0] = decryptCipher("", "");
        STRINGS[1] = decryptXor("", "");
        STRINGS[2] = decryptXor("", "");
        STRINGS[3] = decryptDes("", "");
        STRINGS[4] = decryptDes("", "");
        STRINGS[5] = decryptDes("", "");
        STRINGS[6] = decryptXor("", "");
        STRINGS[7] = decryptCipher("", "");
        STRINGS[8] = decryptXor("", "");
    }

    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }
}
