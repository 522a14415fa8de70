package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Skipping Akkha DPS", priority = 150, blocking = true, register = true)
public class SkipAkkhaDps extends TaskBase
{

    private boolean halted;

    private static String[] encodedStrings;

    static
    {
        initializeStrings();
    }

    private static final int akkhaNpcId = 0x6F1F & ~0x4102, idleAnimation = 9777;
    private int tickCounter;

    @Inject
    protected SkipAkkhaDps(Client client, TaskContext taskContext, TOAConfig config)
    {
        super(client, taskContext, config);
    }

    @Override
    public boolean validate()
    {
        AkkhaAttack currentAttack = getAkkhaAttack();

        // Nothing to do
        if (isNull(currentAttack))
        {
            return false;
        }

        WorldPoint akkhaTile = currentAttack.getLocation(roomOrigin);

        NPC akkhaShadow = NPCs.getNearest(akkhaTile, npc -> npc.getName().equals(encodedStrings[0]) && npc.getWorldLocation().distanceTo(akkhaTile) < 6);

        // Shadow is present and still alive
        if (isNotNull(akkhaShadow) && !akkhaShadow.isDead())
        {
            NPC akkha = NPCs.getNearest(akkhaNpcId);

            if (isNotNull(akkha) && !intEquals(akkha.getHealthRatio(), -1))
            {
                if (isNull(getAkkha()))
                {
                    return false;
                }

                if (isLessThan(akkha.getHealthRatio() + 5, akkha.getHealthScale()) && intNotEquals(akkhaShadow.getAnimation(), idleAnimation))
                {
                    return false;
                }

                WorldArea shadowArea = akkhaShadow.getWorldArea();

                WorldPoint closestTile = shadowArea.toWorldPointList().stream().min(Comparator.comparingDouble(point -> point.distanceTo2DHypotenuse(akkhaTile))).orElse(null);

                if (isNull(closestTile))
                {
                    return false;
                }

                WorldPoint furthestTile = shadowArea.toWorldPointList().stream().max(Comparator.comparingDouble(point -> point.distanceTo2DHypotenuse(akkhaTile))).orElse(null);

                if (isNull(furthestTile))
                {
                    return false;
                }

                WorldPoint desiredTile = closestTile;

                // Past the first animation frame, stand on the far side of the shadow
                if (isGreaterThan(akkhaShadow.getAnimationFrame(), 1))
                {
                    desiredTile = furthestTile;
                }

                Movement.setDestination(desiredTile);

                return true;
            }
        }

        return false;
    }

    private static boolean isNull(Object o)
    {
        return o == null;
    }

    private static boolean isNotNull(Object o)
    {
        return o != null;
    }

    private static boolean intEquals(int n, int n2)
    {
        return n == n2;
    }

    private static boolean intNotEquals(int n, int n2)
    {
        return n != n2;
    }

    private static boolean isLessThan(int n, int n2)
    {
        return n < n2;
    }

    private static boolean isGreaterThan(int n, int n2)
    {
        return n > n2;
    }

    private static void initializeStrings()
    {
        encodedStrings = new String[1];
        encodedStrings[0] = decodeString("", "");
    }

    // Base64-decodes the text, then XORs it with the repeating key
    private static String decodeString(String encoded, String key)
    {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray())
        {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

}
