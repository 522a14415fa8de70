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

import net.runelite.api.Client;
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

public abstract class AbstractSwarmTask extends BaseTask
{
    private static int[] consts;
    protected static boolean swarmActive;
    protected static final List<Point> spawnPoints;
    protected static final int[] npcIds;
    protected static final int swarmId;
    protected static final int spotAnimId;
    protected static final int objectId;
    private static final int graphicIdA;
    private static final int graphicIdB;
    private static final int graphicIdC;
    private static final int graphicIdD;
    private static final List<Point> corners;
    private final CombatStyle style;
    private static String[] strings;

    static
    {
        initConstants();
        initStrings();

        swarmId = consts[0];
        graphicIdA = consts[12];
        graphicIdB = consts[13];
        graphicIdC = consts[14];
        graphicIdD = consts[15];
        spotAnimId = consts[11];
        objectId = consts[10];
        // Candidate tiles, checked in this order by findWalkableSpot
        spawnPoints = List.of(
                new Point(consts[17], consts[18]),
                new Point(consts[17], consts[19]),
                new Point(consts[20], consts[19]),
                new Point(consts[21], consts[19]),
                new Point(consts[17], consts[22]),
                new Point(consts[20], consts[22]),
                new Point(consts[21], consts[22]),
                new Point(consts[17], consts[21]),
                new Point(consts[20], consts[21]),
                new Point(consts[21], consts[21]),
                new Point(consts[17], consts[20]),
                new Point(consts[20], consts[20]),
                new Point(consts[21], consts[20]),
                new Point(consts[28], consts[29]),
                new Point(consts[31], consts[29]),
                new Point(consts[31], consts[17]),
                new Point(consts[31], consts[20]),
                new Point(consts[35], consts[29]),
                new Point(consts[35], consts[17]),
                new Point(consts[35], consts[20]),
                new Point(consts[39], consts[29]),
                new Point(consts[39], consts[17]),
                new Point(consts[39], consts[20]),
                new Point(consts[43], consts[29]),
                new Point(consts[43], consts[17]),
                new Point(consts[43], consts[20]),
                new Point(consts[42], consts[45]),
                new Point(consts[42], consts[28]),
                new Point(consts[44], consts[28]),
                new Point(consts[43], consts[28]),
                new Point(consts[42], consts[31]),
                new Point(consts[44], consts[31]),
                new Point(consts[43], consts[31]),
                new Point(consts[42], consts[35]),
                new Point(consts[44], consts[35]),
                new Point(consts[43], consts[35]),
                new Point(consts[42], consts[39]),
                new Point(consts[44], consts[39]),
                new Point(consts[43], consts[39]),
                new Point(consts[48], consts[44]),
                new Point(consts[18], consts[44]),
                new Point(consts[18], consts[43]),
                new Point(consts[18], consts[39]),
                new Point(consts[19], consts[44]),
                new Point(consts[19], consts[43]),
                new Point(consts[19], consts[39]),
                new Point(consts[22], consts[44]),
                new Point(consts[22], consts[43]),
                new Point(consts[22], consts[39]),
                new Point(consts[21], consts[44]),
                new Point(consts[21], consts[43]),
                new Point(consts[21], consts[39])
        );

        npcIds = new int[consts[4]];
        npcIds[consts[2]] = consts[60];
        npcIds[consts[3]] = consts[61];
        npcIds[consts[1]] = consts[62];

        corners = List.of(
                new Point(consts[18], consts[18]),
                new Point(consts[28], consts[19]),
                new Point(consts[31], consts[45]),
                new Point(consts[48], consts[28])
        );
    }
    protected AbstractSwarmTask(Client client, ToaGearSwapper gearSwapper, TOAConfig config)
    {
        this(client, gearSwapper, config, null);
    }

    protected abstract boolean checkActive();

    protected AbstractSwarmTask(Client client, ToaGearSwapper gearSwapper, TOAConfig config, CombatStyle style)
    {
        super(client, gearSwapper, config);
        this.style = style;
    }

    public static void setSwarmActive(boolean active)
    {
        swarmActive = active;
    }

    protected WorldPoint findWalkableSpot()
    {
        // First pass: tiles that hold a swarm object
        for (Point point : spawnPoints)
        {
            WorldPoint location = toWorldPoint(point);
            boolean nearby = isZero(TileObjects.getAll(tileObject ->
                    isTrue(tileObject.getWorldLocation().equals(location) ? 1 : 0)
                            && isEqual(tileObject.getId(), consts[10])).isEmpty() ? 1 : 0);
            if (nearby)
            {
                WorldPoint spot = toWorldPoint(point);
                if (isTrue(Reachable.isWalkable(spot) ? 1 : 0))
                {
                    return spot;
                }
            }
        }

        // Second pass: tiles without a swarm object
        for (Point point : spawnPoints)
        {
            WorldPoint spot = toWorldPoint(point);
            boolean nearbyObjects = TileObjects.getAll(tileObject ->
                    isTrue(tileObject.getWorldLocation().equals(spot) ? 1 : 0)
                            && isEqual(tileObject.getId(), consts[10])).isEmpty();
            if (isTrue(nearbyObjects ? 1 : 0) && isTrue(Reachable.isWalkable(spot) ? 1 : 0))
            {
                return spot;
            }
        }

        return Players.getLocal().getWorldLocation();
    }


    public Direction getDirection()
    {
        WorldPoint playerLocation = Players.getLocal().getWorldLocation();
        WorldPoint npcLocation = getNearestNpc().getWorldLocation();
        int playerX = playerLocation.getWorldX();
        int playerY = playerLocation.getWorldY();
        int npcX = npcLocation.getWorldX();
        int npcY = npcLocation.getWorldY();
        if (isLessThan(playerX, npcX))
        {

        }

        return null;
    }

    @Override
    public boolean interactNpc()
    {
        if (isTrue(super.interactNpc() ? 1 : 0))
        {
            return consts[3] != 0;
        }

        if (isTrue(Dialog.isOpen() ? 1 : 0) && isTrue(Dialog.canContinue() ? 1 : 0))
        {
            Dialog.continueSpace();
            return consts[3] != 0;
        }

        NPC npc = NPCs.getNearest(strings[consts[5]], strings[consts[6]]);
        if (isNull(npc))
        {
            return consts[2] != 0;
        }

        if (isTrue(npc.hasAction(strings[consts[7]]) ? 1 : 0))
        {
            npc.interact(strings[consts[8]]);
            return consts[3] != 0;
        }

        npc.interact(strings[consts[9]]);
        return consts[3] != 0;
    }

    public static boolean isSwarmActive()
    {
        return swarmActive;
    }

    @Override
    public boolean shouldRun()
    {
        if (!notSame(style, getCombatStyle()) || !isNotNull(style))
        {
            return checkActive();
        }

        return consts[2] != 0;
    }

    @Override
    public boolean isNpcReachable()
    {
        NPC npc = NPCs.getNearest(strings[consts[2]], strings[consts[3]]);
        return isTrue(isNotNull(npc)
                && isTrue(Reachable.isInteractable(npc) ? 1 : 0) ? consts[3] : consts[2]);
    }

    @Override
    public boolean interactObject()
    {
        TileObject object = TileObjects.getNearest(strings[consts[1]]);
        if (isNotNull(object) && !isZero(Reachable.isInteractable(object) ? 1 : 0))
        {
            object.interact(strings[consts[4]]);
            return consts[3] != 0;
        }

        return consts[2] != 0;
    }

    public boolean needsWalk()
    {
        WorldPoint weWantToWalkTo = Movement.getDestination();
        Player local = Players.getLocal();
        int maxDistance = isTrue(Movement.isRunEnabled() ? 1 : 0) ? consts[1] : consts[3];
        return isTrue(isNotNull(weWantToWalkTo)
                && !isAtMost(weWantToWalkTo.distanceTo2D(
                local.getWorldLocation()), maxDistance
                ) ? consts[2] : consts[3]);
    }

    public CombatStyle getCombatStyle()
    {
        NPC nearest = getNearestNpc();
        if (isNotNull(nearest) && !isEqual(nearest.getId(), npcIds[consts[3]]))
        {
            return CombatStyle.ATTACK;
        }

        swarmActive = consts[2] != 0;
        return CombatStyle.SWARM;
    }

    @Override
    public int getRegionId()
    {
        return consts[0];
    }

    protected Set<WorldPoint> getGraphicPoints()
    {
        Set<WorldPoint> points = new HashSet<>();
        client.getGraphicsObjects().forEach(object ->
        {
            if (isTrue(notEquals(object.getId(), graphicIdA)
                            ? 1 : 0) && isTrue(notEquals(object.getId(), graphicIdB) ? 1 : 0) && isTrue(notEquals(object.getId(), graphicIdC) ?
                    1 : 0) && !isEqual(object.getId(), graphicIdD))
            {
                return;
            }

            LocalPoint localPoint = object.getLocation();
            if (isNull(localPoint))
            {
                return;
            }
            points.add(WorldPoint.fromLocal(client, localPoint));
        });

        return points;
    }

    public NPC getNearestNpc()
    {
        return NPCs.getNearest(npcIds);
    }

    public List<TileObject> getSwarmObjects()
    {
        return TileObjects.getAll(consts[10]);
    }

    public boolean hasSpotAnimOnLocal()
    {
        return client.getLocalPlayer().hasSpotAnim(consts[11]);
    }

    protected List<WorldPoint> getCornerWorldPoints()
    {
        return corners.stream()
                .map(this::toWorldPoint)
                .collect(Collectors.toList());
    }

    @Override
    public boolean isBossPresent()
    {
        return isNpcPresent(npcIds);
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSwap()
    {
        return config.kephriGearSwap();
    }

    private static String decryptDes(String input, String hash)
    {
        try
        {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(
                    ""
            ).digest(hash.getBytes(StandardCharsets.UTF_8)), consts[9]), "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(consts[1], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    private static String xorDecode(final String tileObjectName, final String tileObjectAction)
    {
        String tileObjectName1;
        tileObjectName1 = new String(Base64.getDecoder()
                .decode(tileObjectName.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        final StringBuilder sb = new StringBuilder();
        final char[] charArray = tileObjectAction.toCharArray();
        int charArrayIndex = consts[2];
        for (final char b : tileObjectName1.toCharArray())
        {
            sb.append((char) (b ^ charArray[charArrayIndex % charArray.length]));
            charArrayIndex++;
        }
        return String.valueOf(sb);
    }

    private static String decryptDefault(String value, String key)
    {
        try
        {
            SecretKeySpec c = new SecretKeySpec(MessageDigest.getInstance("").digest(key
                    .getBytes(StandardCharsets.UTF_8)), "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(consts[1], c);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    private static boolean isLessThan(int num1, int num2)
    {
        return num1 < num2;
    }


    private static boolean isZero(int integer)
    {
        return integer == 0;
    }

    private static boolean isTrue(int integer)
    {
        return integer != 0;
    }

    private static boolean notEquals(int integer1, int integer2)
    {
        return integer1 != integer2;
    }

    private static boolean isAtMost(int num1, int num2)
    {
        return num1 <= num2;
    }

    private static boolean isNull(Object object)
    {
        return object == null;
    }

    private static boolean isNotNull(Object object)
    {
        return object != null;
    }

    private static boolean isEqual(int integer1, int integer2)
    {
        return integer1 == integer2;
    }

    private static boolean notSame(Object object, Object obj2)
    {
        return object != obj2;
    }

    /**
     * Decodes the string table used for NPC and object lookups.
     */
    private static void initStrings()
    {
        strings = new String[consts[23]];
        strings[consts[2]] = decryptDes("",
                "");
        strings[consts[3]] = xorDecode("",
                "");
        strings[consts[1]] = decryptDefault("",
                "");
        strings[consts[4]] = decryptDes("",
                "");
        strings[consts[5]] = decryptDes("",
                "");
        strings[consts[6]] = xorDecode("",
                "");
        strings[consts[7]] = xorDecode("",
                "");
        strings[consts[8]] = decryptDes("",
                "");
        strings[consts[9]] = xorDecode("",
                "");
    }

    private static void initConstants()
    {
        consts = new int[63];
        consts[0] = 14164;
        consts[1] = 2;
        consts[2] = 0;
        consts[3] = 1;
        consts[4] = 3;
        consts[5] = 4;
        consts[6] = 5;
        consts[7] = 6;
        consts[8] = 7;
        consts[9] = 8;
        consts[10] = 45504;
        consts[11] = 2146;
        consts[12] = 1447;
        consts[13] = 1446;
        consts[14] = 2111;
        consts[15] = 2112;
        consts[16] = 52;
        consts[17] = 39;
        consts[18] = 34;
        consts[19] = 35;
        consts[20] = 38;
        consts[21] = 37;
        consts[22] = 36;
        consts[23] = 9;
        consts[24] = 10;
        consts[25] = 11;
        consts[26] = 12;
        consts[27] = 13;
        consts[28] = 29;
        consts[29] = 40;
        consts[30] = 14;
        consts[31] = 28;
        consts[32] = 15;
        consts[33] = 16;
        consts[34] = 17;
        consts[35] = 27;
        consts[36] = 18;
        consts[37] = 19;
        consts[38] = 20;
        consts[39] = 26;
        consts[40] = 21;
        consts[41] = 22;
        consts[42] = 23;
        consts[43] = 25;
        consts[44] = 24;
        consts[45] = 30;
        consts[46] = 31;
        consts[47] = 32;
        consts[48] = 33;
        consts[49] = 41;
        consts[50] = 42;
        consts[51] = 43;
        consts[52] = 44;
        consts[53] = 45;
        consts[54] = 46;
        consts[55] = 47;
        consts[56] = 48;
        consts[57] = 49;
        consts[58] = 50;
        consts[59] = 51;
        consts[60] = 11719;
        consts[61] = 11720;
        consts[62] = 11721;
    }
}
