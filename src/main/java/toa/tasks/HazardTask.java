package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.ChatMessage;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Movement;

/**
 * Picks the pillar or vent hazard from the object closest to a spawned graphic,
 * then walks to and handles the nearest object of that kind.
 */
@TaskDesc(name = "Doing task", priority = 50, blocking = true, register = true)
public class HazardTask extends ObjectTask
{
    private static final int PILLAR_OBJECT_ID, VENT_OBJECT_ID, GRAPHIC_ID;
    private static String[] s;
    private static int[] i;
    private Hazard hazard;

    static
    {
        initInts();
        initStrings();
        GRAPHIC_ID = i[8];
        PILLAR_OBJECT_ID = i[3];
        VENT_OBJECT_ID = i[5];
    }

    @Inject
    protected HazardTask(Client client, DeathItemHelper deathItemHelper, TOAConfig toaConfig)
    {
        super(client, deathItemHelper, toaConfig);
    }

    private static boolean isNull(Object obj)
    {
        return obj == null;
    }

    private static void initInts()
    {
        i = new int[11];
        i[0] = 0;
        i[1] = 1;
        i[2] = 2;
        i[3] = 45494;
        i[4] = 3;
        i[5] = 45499;
        i[6] = 27297;
        i[7] = 4;
        i[8] = 2134;
        i[9] = 5;
        i[10] = 8;
    }

    private static boolean isEqual(int n, int n2)
    {
        return n == n2;
    }

    private static boolean isLess(int n, int n2)
    {
        return n < n2;
    }

    private static boolean isGreater(int n, int n2)
    {
        return n > n2;
    }

    private static String decryptDes(final String s, final String s2)
    {
        try
        {
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), i[10]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(i[2], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptCipher(final String s, final String s2)
    {
        try
        {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(i[2], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initStrings()
    {
        s = new String[i[9]];
        s[i[0]] = decryptCipher("", "");
        s[i[1]] = decryptDes("", "");
        s[i[2]] = xorDecode("", "");
        s[i[4]] = decryptDes("", "");
        s[i[7]] = decryptDes("", "");
    }

    private static String xorDecode(String s, final String s2)
    {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = i[0];
        final char[] charArray2 = s.toCharArray();
        for (int length = charArray2.length, index = i[0]; isLess(index, length); ++index, ++n)
        {
            sb.append((char)(charArray2[index] ^ charArray[n % charArray.length]));
        }
        return String.valueOf(sb);
    }

    @Override
    public void reset()
    {
        this.hazard = null;
    }

    @Subscribe
    public void onGraphicsObjectCreated(final GraphicsObjectCreated graphicsObjectCreated)
    {
        if (isEqual(graphicsObjectCreated.getGraphicsObject().getId(), GRAPHIC_ID))
        {
            final WorldPoint fromLocal = WorldPoint.fromLocal(this.client, graphicsObjectCreated.getGraphicsObject().getLocation());
            final TileObject nearest = TileObjects.getNearest(fromLocal, new int[] { PILLAR_OBJECT_ID });
            final TileObject nearest2 = TileObjects.getNearest(fromLocal, new int[] { VENT_OBJECT_ID });
            if (isNull(nearest) || isNull(nearest2))
            {
                return;
            }
            if (isLess(nearest.distanceTo(fromLocal), nearest2.distanceTo(fromLocal)))
            {
                this.hazard = Hazard.PILLARS;
            }
            else
            {
                this.hazard = Hazard.VENTS;
            }
        }
    }

    @Override
    @Subscribe
    public void onChatMessage(final ChatMessage chatMessage)
    {
        final String message = chatMessage.getMessage();
        if (!message.contains(HazardTask.s[i[0]]))
        {
            if (!message.contains(HazardTask.s[i[1]]))
            {
                if (isEqual(message.contains(HazardTask.s[i[2]]) ? 1 : 0, i[0]))
                {
                    return;
                }
            }
        }
        this.hazard = null;
    }

    @Override
    public boolean performAction()
    {
        if (isNull(this.hazard))
        {
            return i[0] != 0;
        }
        switch (this.hazard)
        {
            case PILLARS:
            {
                this.handlePillars();
                break;
            }
            case VENTS:
            {
                this.handleVents();
                break;
            }
            default:
                break;
        }
        return i[1] != 0;
    }

    private void handleVents()
    {
        final TileObject nearest = TileObjects.getNearest(new int[] { VENT_OBJECT_ID });
        if (isNull(nearest))
        {
            return;
        }
        if (!(Players.getLocal().getWorldLocation().equals(nearest.getWorldLocation())))
        {
            Movement.setDestination(this.findNearestFreeTile(Players.getLocal().getWorldLocation(), nearest.getWorldLocation()));
        }
        else
        {
            final Item first = Inventory.getFirst(new int[] { i[6] });
            if (isNull(first))
            {
                return;
            }
            first.interact(HazardTask.s[i[7]]);
        }
    }

    private void handlePillars()
    {
        final TileObject nearest = TileObjects.getNearest(new int[] { PILLAR_OBJECT_ID });
        if (isNull(nearest))
        {
            return;
        }
        final WorldPoint worldLocation = Players.getLocal().getWorldLocation();
        if (isGreater(nearest.distanceTo(worldLocation), i[4]))
        {
            Movement.setDestination(this.findNearestFreeTile(worldLocation, nearest.getWorldLocation()));
        }
        else
        {
            nearest.interact(HazardTask.s[i[4]]);
        }
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup()
    {
        return EquipmentConfigs.meleeGearAkkha();
    }
}
