package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.GraphicsObject;
import net.runelite.api.Point;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.ActorDeath;
import net.runelite.api.events.ChatMessage;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Red X Cycle", priority = 50, register = true)
public class RedXCycleTask extends AbstractBabaTask {

    private int cooldownUntilTick;
    private int interactTick;
    private int lastSeenTick;
    private static int[] intConstants2;
    private static String[] stringConstants2;

    @Inject
    protected RedXCycleTask(Client client, PluginContext context, TOAConfig config) {
        super(client, context, config);
    }

    @Subscribe
    public void onGraphicsObjectCreated(GraphicsObjectCreated gfxEvent) {
        if (isGreater(cooldownUntilTick, client.getTickCount())) {
            return;
        }

        var gfx = gfxEvent.getGraphicsObject();
        if (isEqual(gfx.getId(), intConstants2[13])) {
            cooldownUntilTick = client.getTickCount() + intConstants2[2];
        }

        if (isEqual(gfx.getId(), intConstants2[14]) && isNonZero(WorldPoint.fromLocal(client, gfx.getLocation()).equals(Players.getLocal().getWorldLocation()) ? 1 : 0)) {
            cooldownUntilTick = client.getTickCount() + intConstants2[2];
        }
    }

    @Override
    public boolean checkComplete() {
        if (isZero(config.redX() ? 1 : 0)) {
            return intConstants2[1] != 0;
        }

        var baba = getNearestNpc();
        if (isNull(baba)) {
            return intConstants2[1] != 0;
        }

        var dangerTiles = getHazardTiles();
        var local = Players.getLocal();
        int shouldFlee = isEqual(client.getTickCount(), cooldownUntilTick) ? intConstants2[2] : intConstants2[1];
        if (isNonZero(shouldFlee)) {
            // Step to the nearest walkable, hazard-free diagonal tile around the boss centre
            WorldPoint center = baba.getWorldArea().getCenter();
            var destination = center.createWorldArea(intConstants2[2]).toWorldPointList().stream()
                    .filter(x -> isEqual(Math.abs(x.getWorldX() -
                            center.getWorldX()), intConstants2[2]) &&
                            isEqual(Math.abs(x.getWorldY() -
                                    center.getWorldY()), intConstants2[2])).filter(Reachable::isWalkable)
                    .filter(x -> isZero(dangerTiles.contains(x) ? 1 : 0))
                    .min(Comparator.comparingInt(worldPoint -> worldPoint.distanceTo(local))).orElse(null);

            if (isZero(Movement.isRunEnabled() ? 1 : 0)) {
                Movement.toggleRun();
            }
            Movement.setDestination(destination);
            return intConstants2[2] != 0;
        }

        if (isEqual(baba.getAnimation(), intConstants2[3]) &&
                isLess(cooldownUntilTick, client.getTickCount()) &&
                isZero(baba.getWorldArea().contains(local) ? 1 : 0)) {
            lastSeenTick = client.getTickCount();
            var cooldown = isEqual(getProgressLevel(), intConstants2[4]) ? intConstants2[5] : intConstants2[6];
            cooldownUntilTick = client.getTickCount() + cooldown;
        }

        if (isZero(client.getTickCount() - interactTick) && isNotEqual(getProgressLevel(), intConstants2[4])) {
            if (isZero(Movement.isRunEnabled() ? 1 : 0)) {
                Movement.toggleRun();
            }
            // Move to the nearer of two fixed tiles unless it is hazardous
            var northDest = toWorldPoint(new Point(intConstants2[7], intConstants2[8]));
            var southDest = toWorldPoint(new Point(intConstants2[7], intConstants2[9]));
            WorldPoint playerWPos = local.getWorldLocation();
            if (isPositive(compareFloats(northDest.distanceTo2DHypotenuse(playerWPos), southDest.distanceTo2DHypotenuse(playerWPos)))) {
                northDest = southDest;
            }
            if (isNonZero(dangerTiles.contains(northDest) ? 1 : 0)) {
                return intConstants2[2] != 0;
            }
            Movement.setDestination(northDest);
            return intConstants2[2] != 0;
        }

        if (isSame(local.getInteracting(), baba)) {
            return intConstants2[2] != 0;
        }

        equipGear();

        if (isNonZero(baba.getWorldArea().contains(local) ? 1 : 0) &&
                isNonZero(Movement.isRunEnabled() ? 1 : 0) &&
                isNotEqual(baba.getId(), intConstants2[10])) {
            Movement.toggleRun();
            interactTick = client.getTickCount() + intConstants2[4];
            int i = intConstants2[2];
            baba.interact(stringConstants2[i]);
        }

        if (isGreater(client.getTickCount() - interactTick, intConstants2[11])) {
            int i = intConstants2[5];
            baba.interact(stringConstants2[i]);
        }

        return intConstants2[2] != 0;
    }

    @Override
    @Subscribe
    public void onChatMessage(ChatMessage chatMessage) {
        var invalidHit = stringConstants2[intConstants2[1]];
        if (isNonZero(chatMessage.getMessage().contains(invalidHit) ? 1 : 0)) {
            reset();
        }
    }

    @Subscribe
    public void onActorDeath(ActorDeath actorDeath) {
        if (isSame(actorDeath.getActor(), Players.getLocal())) {
            reset();
        }
    }

    @Override
    public boolean interactWithObject() {
        reset();
        return super.interactWithObject();
    }

    @Override
    public void reset() {
        cooldownUntilTick = intConstants2[0];
        interactTick = intConstants2[0];
    }

    private Set<WorldPoint> getHazardTiles() {
        Set<WorldPoint> hazardTiles = new HashSet<>();
        for (GraphicsObject object : client.getGraphicsObjects()) {
            if (isEqual(object.getId(), intConstants2[12])) {
                hazardTiles.add(WorldPoint.fromLocal(client, object.getLocation()));
            }
        }
        return hazardTiles;
    }

    static {
        int[] cs = new int[16];
        cs[0] = -" ".length();
        cs[1] = (0x11 ^ 0x1c) & ~(0xb ^ 6);
        cs[2] = " ".length();
        cs[3] = ~0x5830 & 0x7e3f;
        cs[4] = "   ".length();
        cs[5] = "  ".length();
        cs[6] = 0x9a ^ 0x80 ^ (0xbd ^ 0xa3);
        cs[7] = 2 ^ 0x14;
        cs[8] = 0x19 ^ 0x4b ^ (0x1a ^ 0x6c);
        cs[9] = 0x66 ^ 0x7a;
        cs[10] = ~0x28 & 0x2e2c;
        cs[11] = 0x72 ^ 0x74;
        cs[12] = -(~0x29 & 0x523f) & (~0x2400 & 0x7edf);
        cs[13] = ~0x2990 & 0x2ddf;
        cs[14] = -(~0x1022 & 0x1a67) & (~0x3011 & 0x3ffd);
        cs[15] = 0xb4 ^ 0x93 ^ (0x7f ^ 0x50);
        intConstants2 = cs;

        String[] array = new String[intConstants2[4]];
        array[intConstants2[1]] = decodeBlowfish("", "");
        array[intConstants2[2]] = decodeDes("", "IMjar");

        array[intConstants2[5]] = decodeXor("", "");
        stringConstants2 = array;
    }

    private static String decodeBlowfish(String enc, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("" + "");
            byte[] key2 = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec blowfish = new SecretKeySpec(key2, "" + "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, blowfish);
            return new String(cipher.doFinal(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    private static String decodeXor(String encodedMessage, String key) {
        byte[] decrypted = Base64.getDecoder().decode(encodedMessage.getBytes(StandardCharsets.UTF_8));
        String string = new String(decrypted, StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyCharArray = key.toCharArray();
        int i = "".length();
        char[] charArray = string.toCharArray();
        int length = charArray.length;
        int j = "".length();
        while (isLess(j, length)) {
            char xChar = charArray[j];
            stringBuilder.append((char)(xChar ^ keyCharArray[i % keyCharArray.length]));
            "".length();
            i++;
            j++;
            "".length();
            if (-" ".length() >= " ".length()) return null;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decodeDes(String enc, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("" + "");
            byte[] key2 = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            var bytes3 = Arrays.copyOf(key2, intConstants2[15]);
            SecretKeySpec desKey = new SecretKeySpec(bytes3, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, desKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    private static boolean isLess(int n, int n2) {
        return n < n2;
    }

    private static boolean isEqual(int n, int n2) {
        return n == n2;
    }

    private static boolean isSame(Object o, Object o2) {
        return o == o2;
    }

    private static boolean isNotEqual(int n, int n2) {
        return n != n2;
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    private static boolean isGreater(int n, int n2) {
        return n > n2;
    }

    private static int compareFloats(float f, float f2) {
        return f > f2 ? 1 : (f == f2 ? 0 : -1);
    }

    private static boolean isPositive(int n) {
        return n > 0;
    }
}
