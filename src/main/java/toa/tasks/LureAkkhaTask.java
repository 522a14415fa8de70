/*
 * Moves the player away from the tracked NPCs around Akkha, choosing a walkable nearby tile as far
 * as possible from the nearest such NPC. execute() gives up with false when busy, when Akkha is
 * missing, when holding, or when four shadows are out while Akkha is attackable. With the keepBack
 * option it may instead head toward Akkha. It skips the move when the player is already close to
 * the chosen tile, or returns true without walking when route tracking is active and every shadow
 * animation is -1. Before walking it disables auto mode on the injected SquireRennoVel.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Luring Akkha to Quadrant")
public class LureAkkhaTask extends AkkhaTask
{
    private final NpcTracker2 routeState;
    private final SquireRennoVel rennoVel;

    @Inject
    protected LureAkkhaTask(Client client, ToaGearSwapper gs, TOAConfig config, NpcTracker2 routeState, SquireRennoVel rennoVel)
    {
        super(client, gs, config);
        this.routeState = routeState;
        this.rennoVel = rennoVel;
    }

    /**
     * constants[PRE] is 0 and constants[MAX] is 1, so returns using them mean false and true
     * respectively; POST reads 4, LIMIT 10 and DES 3.
     */
    private static final int
        PRE         = 0,
        POST        = 1,
        LIMIT       = 2,
        MAX         = 3,
        DES         = 4;

    private static int[] constants;
    private static String[] names;

    /**
     * Constants are filled before names because initNames sizes its array from constants[MAX].
     */
    static
    {
        initConstants();
        initNames();
    }

    @Override
    public boolean execute()
    {
        if (isNonZero(isBusy() ? POST : PRE))
        {
            return constants[PRE] != 0;
        }

        final List<NPC> array = getShadows();
        final NPC quadrant = getAkkha();
        if (isNull(quadrant))
        {
            return constants[PRE] != 0;
        }

        // constants[POST] is 4: if Akkha is attackable and exactly four shadows exist, or
        // shouldHold() is true, the task returns false.
        if ((isNonZero(isAttackable(quadrant) ? POST : PRE) && !notEqual(array.size(), constants[POST])) ||
                (isNonZero(shouldHold() ? POST : PRE)))
        {
            return constants[PRE] != 0;
        }

        final WorldPoint initialLocation = Players.getLocal().getWorldLocation();
        // Pick the walkable tile nearby that lies farthest from the nearest tracked NPC
        final WorldPoint targetQuadrant = initialLocation.createWorldArea(constants[LIMIT]).toWorldPointList().stream().filter(quadrantTile -> {
            final NPC nearest = this.findNearestNpc(quadrantTile);
            return isNotNull(nearest) && greaterThan(nearest.distanceTo(quadrantTile), constants[LIMIT]) ? constants[MAX] != 0 : (PRE != 0);
        }).filter(quadrantTile -> Reachable.isWalkable(quadrantTile.getWorldLocation())).max(Comparator.comparingDouble(quadrantTile -> quadrantTile.getWorldLocation().distanceToHypotenuse(this.findNearestNpc(quadrantTile.getWorldLocation()).getWorldLocation()))).orElse(null);

        if (isNull(targetQuadrant))
        {
            return constants[PRE] != 0;
        }

        int n2;
        // Required move distance n is 4 when Akkha is attackable and 1 otherwise.
        if (isNonZero(isAttackable(quadrant) ? POST : PRE))
        {
            n2 = constants[POST];
        } else
        {
            n2 = constants[MAX];
        }
        final int n = n2;

        // With keepBack enabled and an attackable Akkha more than 3 tiles away, the destination is
        // set to Akkha's location and the task reports true.
        if (isNonZero(isAttackable(quadrant) ? POST : PRE) &&
                greaterThan(quadrant.distanceTo(initialLocation), constants[DES])
                && isNonZero(config.keepBack() ? POST : PRE))
        {
            Movement.setDestination(quadrant.getWorldLocation());
            return constants[MAX] != 0;
        }

        // Example: Akkha attackable (n = 4) and the best tile 3 tiles away returns false without
        // moving.
        if (lessThan(initialLocation.distanceTo(targetQuadrant.getWorldLocation()), n))
        {
            return constants[PRE] != 0;
        }

        // When route tracking is active and every shadow's animation equals -1 (constants[5]), the
        // task returns true without walking; allMatch is also true for an empty shadow list.
        if (isNonZero(routeState.isActive() ? POST : PRE) && isNonZero(array.stream().allMatch(npc ->
        {
            int n4;
            if (isEqual(npc.getAnimation(), constants[5]))
            {
                n4 = constants[MAX];
            } else
            {
                n4 = constants[PRE];
            }
            // n4 is 1 on a match and 0 otherwise, so its low bit gives the match result.
            return (n4 & 1) != 0;
        }) ? POST : PRE))
        {
            return constants[MAX] != 0;
        }

        // Auto mode is switched off (false) before each walk.
        rennoVel.setAutoEnabled(constants[PRE] != 0);
        walkTo(targetQuadrant.getWorldLocation());
        return constants[MAX] != 0;
    }

    private NPC findNearestNpc(final WorldPoint location)
    {
        return NPCs.getNearest(location, new String[] {names[PRE]});
    }

    private static boolean lessThan(final int n1, final int n2)
    {
        return n1 < n2;
    }

    private static boolean isNonZero(final int n)
    {
        return n != 0;
    }

    private static boolean isEqual(final int n1, final int n2)
    {
        return n1 == n2;
    }

    private static boolean isNotNull(final Object o)
    {
        return o != null;
    }

    private static boolean isNull(final Object o)
    {
        return o == null;
    }

    private static boolean notEqual(final int n1, final int n2)
    {
        return n1 != n2;
    }

    private static boolean greaterThan(final int n1, final int n2)
    {
        return n1 > n2;
    }

    private static void initNames()
    {
        // constants[MAX] is 1, so names holds a single entry, used by findNearestNpc.
        names = new String[constants[MAX]];
        names[PRE] = decodeXorString("", "");
    }

    // Base64-decodes the text and XORs it with the repeating key
    private static String decodeXorString(final String text, final String key)
    {
        final StringBuilder sb = new StringBuilder();
        final char[] cs = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8).toCharArray();
        final char[] charArray = key.toCharArray();
        // Key position starts at constants[0], which is 0; positions then wrap modulo the key
        // length.
        int n = constants[0];
        for (final char c : cs)
        {
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    private static void initConstants()
    {
        (constants = new int[6])[PRE] = (182 + 176 - 204 + 51 ^ 87 + 49 - 80 + 75) & (0x26 ^ 0x53 ^ (0xC ^ 0x37) ^ -" ".length());
        constants[POST] = 0x1B ^ 0x74 ^ (0x72 ^ 0x19);
        // 0x11 ^ 0x1B gives 10, the area size and the minimum NPC distance for candidate tiles.
        constants[LIMIT] = 0x2C ^ 0x3D ^ (0xAB ^ 0xB0);
        constants[MAX] = " ".length();
        constants[DES] = "   ".length();
        constants[5] = -" ".length();
    }
}
