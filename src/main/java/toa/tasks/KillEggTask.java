package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.Point;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Killing annoying egg", priority = 20, register = true, blocking = true)
public class KillEggTask extends SwarmTask
{
    private static final int eggNpcId = 11728;
    private static final Point eggSpawnPoint = new Point(31, 36);
    // Encrypted string constants, decrypted on class load
    private static String[] StringsA;

    static
    {
        StringsA = new String[5];
        StringsA[0] = decryptXor("", "");
        StringsA[1] = decryptDes("", "");
        StringsA[2] = decrypt("", "");
        StringsA[3] = decryptDes("", "");
        StringsA[4] = decrypt("", "");
    }

    @Inject
    public KillEggTask(Client client, TaskContext taskContext, TOAConfig config)
    {
        super(client, taskContext, config);
    }

    @Override
    protected boolean tryAction()
    {
        if (isSwarming() || isSpotAnimated())
        {
            sleep(4);
            return false;
        }

        var spawnPoint = toWorldPoint(eggSpawnPoint);
        var eggNpc = NPCs.getAll(n -> n.getName().toLowerCase().contains(StringsA[3]) && n.hasAction(StringsA[4]) && n.getWorldLocation().equals(spawnPoint) && n.getId() == eggNpcId && !n.isDead()).stream().findFirst().orElse(null);

        if (eggNpc == null) return false;

        if (!eggNpc.getWorldArea().offset(2).contains(Players.getLocal())) return false;

        var gt = getGraphicsTiles();
        var eggArea = eggNpc.getWorldArea().offset(1);
        if (gt.stream().anyMatch(tile -> eggNpc.getWorldArea().offset(1).contains(tile)))
        {
            var lastTile = eggArea.toWorldPointList().stream().filter(p -> p.toWorldArea().isInMeleeDistance(eggNpc.getWorldLocation())).filter(t -> !gt.contains(t)).findFirst().orElse(null);
            if (lastTile == null) return false;
            Movement.setDestination(lastTile);
            return false;
        }

        else
        {
            equipGear();
            var e = Inventory.getFirst(item -> item.getName().toLowerCase().contains(StringsA[2]));
            if (e != null)
                e.interact(StringsA[0]);
            eggNpc.interact(StringsA[1]);
        }

        return true;
    }

    private static String decrypt(String h, String l)
    {
        try
        {
            var k = MessageDigest.getInstance("").digest(l.getBytes(StandardCharsets.UTF_8));
            var p = new SecretKeySpec(k, "");
            var c = Cipher.getInstance("");
            c.init(Cipher.DECRYPT_MODE, p);
            return new String(c.doFinal(Base64.getDecoder().decode(h.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception w)
        {
            w.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String h, String l)
    {
        try
        {
            var k = Arrays.copyOf(MessageDigest.getInstance("").digest(l.getBytes(StandardCharsets.UTF_8)), 8);
            var p = new SecretKeySpec(k, "DES");
            var c = Cipher.getInstance("DES");
            c.init(Cipher.DECRYPT_MODE, p);
            return new String(c.doFinal(Base64.getDecoder().decode(h.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception w)
        {
            w.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String h, String l)
    {
        h = new String(Base64.getDecoder().decode(h.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        var s = new StringBuilder();
        var c = l.toCharArray();
        var j = 0;
        for (var k : h.toCharArray())
            s.append((char) (k ^ c[j++ % c.length]));
        return String.valueOf(s);
    }
}
