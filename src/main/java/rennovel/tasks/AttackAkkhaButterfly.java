package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Point;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Attacking Akkha (Butterfly)")
public class AttackAkkhaButterfly extends TaskBase
{
    private static String[] encodedStrings;
    static
    {
        initializeStrings();
    }
    private int startDelay = 0x52D1 & ~0x49BB & (0x1DE3 ^ 0x7E5E) & (0xE5 ^ 0xDA) & ~(0x47 ^ 0x49) & ~(0x14FE ^ 0xCFA);

    @Inject
    protected AttackAkkhaButterfly(Client client, TaskContext taskContext, TOAConfig config)
    {
        super(client, taskContext, config);
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getAttackStyleBox()
    {
        if (isZero(isValidTarget(getAkkha()) ? 1 : 0))
        {
            return config.shadowAttackStyle();
        }
        else
        {
            return super.getAttackStyleBox();
        }
    }

    @Override
    public boolean validate()
    {
        if (isZero(this.isTaskActive() ? 1 : 0))
        {
            return false;
        }

        if (isNonZero(Players.getLocal().isMoving() ? 1 : 0))
        {
            handleMoving();
        }

        RoutePlan routePlan = getRoutePlan();

        if (isNull(routePlan))
        {
            return false;
        }

        WorldPoint eastTileNegativeOne = null;

        // Take the path tile that follows the one the player stands on
        for (int ix = 0; isLessThan(ix, routePlan.getPathPoints().size()); ix++)
        {
            if (isNonZero(this.toWorldPoint(routePlan.getPathPoints().get(ix)).equals(Players.getLocal().getWorldLocation()) ? 1 : 0))
            {
                eastTileNegativeOne = this.toWorldPoint(routePlan.getPathPoints().get((ix + 1) % routePlan.getPathPoints().size()));

                break;
            }
        }

        NPC akkha = getAkkha();

        if (isZero(isValidTarget(akkha) ? 1 : 0))
        {
            akkha = NPCs.getNearest(getAkkhaAttack().getLocation(roomOrigin), encodedStrings[0]);
        }

        // Failure state
        if (isNull(akkha))
        {
            return false;
        }

        // Interact while standing on one of the attack tiles
        WorldPoint playerLocation = Players.getLocal().getWorldLocation();

        for (Point point : routePlan.getAttackPoints())
        {
            if (isNonZero(playerLocation.equals(this.toWorldPoint(point)) ? 1 : 0))
            {
                akkha.interact(encodedStrings[1]);
            }
        }

        if (isNull(eastTileNegativeOne) && isZero(Players.getLocal().isMoving() ? 1 : 0))
        {
            this.walkTo(this.toWorldPoint(routePlan.getPathPoints().get(0x52D1 & ~0x49BB & (0x1DE3 ^ 0x7E5E) & (0xE5 ^ 0xDA) & ~(0x47 ^ 0x49) & ~(0x14FE ^ 0xCFA))));

            return true;
        }

        if (isGreaterThan(akkha.getWorldArea().distanceTo(Players.getLocal()), 2))
        {
            // Too far from Akkha
            return false;
        }

        if (isNull(eastTileNegativeOne))
        {
            return false;
        }

        Movement.setDestination(eastTileNegativeOne);

        return true;
    }

    private static boolean isLessThan(int n, int n2)
    {
        return n < n2;
    }

    private static boolean isNull(Object o)
    {
        return o == null;
    }

    private static boolean isNonZero(int n)
    {
        return n != 0;
    }

    private static boolean isGreaterThan(int n, int n2)
    {
        return n > n2;
    }

    private static boolean isZero(int n)
    {
        return n == 0;
    }
    private static void initializeStrings()
    {
        encodedStrings = new String[2];
        encodedStrings[0x3A38 & ~0x3B39 & (0x774B ^ 0x390B) & (0x400D ^ 0x2D28) & ~(0xD080 ^ 0x5080) & ~(0xA661 ^ 0x3FFF) & (0x98F2 ^ 0xCEC3) & ~(0x8068 ^ 0xB22B)] = decryptString("", "");
        encodedStrings[1] = decryptString("", "");
    }

    private static String decryptString(String encrypted, String key)
    {
        try
        {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

}
