package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Doing pressure order", blocking = true, priority = 5)
public class PressureOrderTask extends WardenTask {

    private final Set<WorldPoint> visitedPoints = new HashSet<>();

    // Encrypted string table, decoded when the class is loaded
    private static String[] strings;

    static {
        initStrings();
    }

    @Override
    public boolean shouldWait() {
        return TileObjects.getAll(45341).size() == 9;
    }

    @Inject
    protected PressureOrderTask(Client client, TaskContext ctx, TOAConfig config, TaskServices services) {
        super(client, ctx, config, services);
    }

    @Override
    public boolean isDone() {
        return TileObjects.getAll(45340)
            .stream()
            .anyMatch(Reachable::isInteractable);
    }

    @Override
    public int getCurrentPhase() {
        final var nearestObject = TileObjects.getNearest(strings[4]);
        if (nearestObject != null) {
            return nearestObject.getWorldLocation().getX();
        }
        return 0;
    }

    @Override
    public void reset() {
        visitedPoints.clear();
    }

    @Override
    public boolean isAtTargetState() {
        final Queue<WorldPoint> terminalOrder = state.R();
        if (terminalOrder != null && !terminalOrder.isEmpty()) {

            final var localPoint = Players.getLocal().getWorldLocation();
            final var nextPoint = terminalOrder.peek();

            if (nextPoint != null && nextPoint.equals(localPoint)) {
                terminalOrder.remove();
            }

            Log.info(strings[2], nextPoint, visitedPoints);

            final var localArea = localPoint.dx(-1).dy(-1).createWorldArea(3, 3);

            if (localArea.contains(nextPoint)) {
                Movement.setDestination(nextPoint);
            } else {
                final var bestStep = localArea
                    .toWorldPointList()
                    .stream()
                    .filter(p -> TileObjects.getAll(45340)
                            .stream()
                            .noneMatch(o -> o.getWorldLocation().equals(p)))
                    .filter(p -> !p.equals(localPoint))
                    .min(Comparator.comparingInt(o -> o.distanceTo(nextPoint)))
                    .orElse(null);

                Log.info(strings[3], bestStep);

                if (bestStep != null) {
                    Movement.setDestination(bestStep);
                }
            }

            return true;
        }
        final var nearest = TileObjects.getNearest(strings[0]);
        if (nearest == null) {
            return false;
        }
        nearest.interact(strings[1]);
        sleep(5);
        return true;
    }

    private static void initStrings() {
        strings = new String[5];
        strings[0] = xorDecode("", "");
        strings[1] = desDecrypt("", "");
        strings[2] = cipherDecrypt("", "");
        strings[3] = desDecrypt("", "");
        strings[4] = xorDecode("", "");
    }

    private static String cipherDecrypt(String encoded, String password) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String desDecrypt(String encoded, String password) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }
}
