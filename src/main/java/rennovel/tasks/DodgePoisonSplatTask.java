/*
 * Steps the local player off a tile that a projectile is landing on. Only when the player stands
 * on one of the projectile points does it act. It then picks the nearest walkable tile that no
 * projectile targets and that lies more than 4 tiles from the nearest NPC. That tile goes to
 * findClosestPoint with a filter that also avoids tile objects, and the result becomes the
 * movement destination. A static initializer builds a small constants table and then a one-entry
 * string table, decrypted once, that supplies the log message.
 */
package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.Player;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(
        name = "Dodging poison splat",
        priority = 160
)
public class DodgePoisonSplatTask extends ToaTask2
{
    @Inject
    protected DodgePoisonSplatTask(Client client, TaskContext ctx, TOAConfig config)
    {
        super(client, ctx, config);
    }

    @Override
    public boolean isWaveComplete()
    {
        Player local = Players.getLocal();
        List<WorldPoint> projectilePoints = this.getProjectilePoints();
        // With no projectile points there is nothing to dodge, so the task reports false without
        // moving.
        if (projectilePoints.isEmpty())
        {
            return false;
        }

        // Only a player standing exactly on a targeted tile needs to move; being next to one is
        // ignored.
        if (projectilePoints.stream().noneMatch(p -> p.equals(local.getWorldLocation())))
        {
            return false;
        }

        Log.info(strings[0]);
        // Widens the player's area by 12 tiles on every side and keeps tiles that are not
        // targeted, are walkable and are more than 4 tiles from the nearest NPC. Of those it takes
        // the one nearest the player in 2D. getNearestNpc is queried once per candidate.
        WorldPoint dest = local.getWorldArea().offset(12).toWorldPointList().stream()
                .filter(p -> projectilePoints.stream().noneMatch(pp -> pp.equals(p)))
                .filter(Reachable::isWalkable)
                .filter(p -> p.distanceTo(getNearestNpc()) > 4)
                .min(Comparator.comparingInt(p -> p.distanceTo2D(local.getWorldLocation())))
                .orElse(null);

        // If every nearby tile is targeted, blocked or too close to an NPC, the player stays put.
        if (dest == null)
        {
            return false;
        }

        List<TileObject> tileObjects = this.getTileObjects();

        // The predicate given to findClosestPoint rejects any tile holding a tile object or a
        // projectile point, so the final destination obeys both rules.
        Movement.setDestination(findClosestPoint(
                local.getWorldLocation(),
                dest,
                p -> tileObjects.stream().noneMatch(o -> p.equals(o.getWorldLocation())) && !projectilePoints.contains(p)
        ));
        return true;
    }

    private static String[] strings;
    private static int[] constants;

    /**
     * initConstants must run first, because initStrings and decrypt both index into constants and
     * would otherwise hit a null array.
     */
    static
    {
        initConstants();
        initStrings();
    }

    private static void initStrings()
    {
        // The array has constants[2] = 1 slot, and the single decrypted value is stored at index
        // constants[0] = 0.
        strings = new String[constants[2]];
        strings[constants[0]] = decrypt("VNqyHgzBgGxhur9zCEDOiowTUuZ9MtvNZdER/WKmYNw=", "SSxVF");
    }

    // DES-decrypts a Base64 string with a key derived from the MD5 of the given password
    private static String decrypt(String encrypted, String password)
    {
        try
        {
            // DES needs an 8-byte key, so the MD5 digest of the password is cut to its first
            // constants[4] = 8 bytes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)), constants[4]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants[5] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[5], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            // On any failure the stack trace is printed and null is returned, so the stored string
            // is null.
            e.printStackTrace();
            return null;
        }
    }

    private static void initConstants()
    {
        constants = new int[6];
        constants[0] = 0;
        constants[1] = 12;
        constants[2] = 1;
        constants[3] = 4;
        constants[4] = 8;
        constants[5] = 2;
    }
}
