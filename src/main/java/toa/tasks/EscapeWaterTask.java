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
import net.runelite.api.Point;
import net.runelite.api.TileObject;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Escaping water", priority = 50, blocking = true)
public class EscapeWaterTask extends ZebakTask {

    private static int[] intCache;

    private static String[] strCache;

    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = 0;
        while (lessThan(i, length)) {
            char c = chars[i];
            out.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            i++;
        }
        return String.valueOf(out);
    }

    private static boolean lessThan(int left, int right) {
        return left < right;
    }

    @Inject
    protected EscapeWaterTask(Client client, PluginContext ctx, TOAConfig config) {
        super(client, ctx, config);
    }

    @Override
    public boolean runPhase() {
        if (isNull(getNearestNpc())) {
            return intCache[0] != 0;
        }
        Point centerPoint = new Point(intCache[1], intCache[1]);
        // Only act while the tile is neither walkable nor an obstacle
        if (isZero(Reachable.isWalkable(toWorldPoint(centerPoint)) ? 1 : 0)
                && !isNonZero(Reachable.isObstacle(toWorldPoint(centerPoint)) ? 1 : 0)) {
            TileObject movementTarget = TileObjects.getNearest(new String[]{
                strCache[intCache[0]]
            });
            if (isNull(movementTarget)) {
                return intCache[0] != 0;
            }

            if (notSame(getPhase(), AttackStyle.ATTACK)) {
                Movement.setDestination(movementTarget.getWorldLocation());
                return intCache[2] != 0;
            }
            movementTarget.interact(strCache[intCache[2]]);
            return intCache[2] != 0;
        }
        return intCache[0] != 0;
    }

    private static boolean isZero(int value) {
        return value == 0;
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }

    private static boolean isNull(Object value) {
        return value == null;
    }

    static {
        intCache = new int[5];
        intCache[0] = (0x5f ^ 0x58 ^ (0x41 ^ 0x57)) & (0x1d ^ 0x33 ^ (0x95 ^ 0xaa) ^ -" ".length());
        intCache[1] = 0x6c ^ 0x72;
        intCache[2] = " ".length();
        intCache[3] = "  ".length();
        intCache[4] = 0x46 ^ 0x43 ^ (0x5d ^ 0x50);
        strCache = new String[intCache[3]];
        strCache[intCache[0]] = desDecrypt("", "");
        strCache[intCache[2]] = xorDecode("", "");
    }

    private static String desDecrypt(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intCache[4]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intCache[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean notSame(Object left, Object right) {
        return left != right;
    }
}
