package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.GroundObject;
import net.runelite.api.TileObject;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Doing match puzzle", priority = 50, blocking = true)
public class MatchPuzzleTask extends WardenTask {
    public GroundObject findTarget() {
        var nearest = TileObjects.getAll(x -> x.hasAction(strings[2])).stream()
                .min(Comparator.comparingInt(TileObject::getId).thenComparingInt(t -> t.getWorldLocation().distanceTo(Players.getLocal()))).orElse(null);
        return nearest instanceof GroundObject ? (GroundObject) nearest : null;
    }

    @Inject
    protected MatchPuzzleTask(final Client client, final TaskContext taskContext,
                              final TOAConfig config, final TaskServices taskServices) {
        super(client, taskContext, config, taskServices);
    }

    @Override
    public boolean isDone() {
        if (TileObjects.getAll(strings[0]).stream().anyMatch(Reachable::isInteractable)) {
            return true;
        }

        return false;
    }

    @Override
    public int getCurrentPhase() {
        var obj = findTarget();
        var nearest = obj == null ? 0 : obj.getWorldX();
        return nearest;
    }

    @Override
    public boolean shouldWait() {
        return findTarget() == null;
    }

    @Override
    public boolean isAtTargetState() {
        var obj = findTarget();
        if (obj == null) return false;
        obj.interact(strings[1]);
        return true;
    }

    private static String decryptDes(String base64Ciphertext, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(digest.digest(password.getBytes(StandardCharsets.UTF_8)), 0x08), "" +
                    "" +
                    "" +
                    "DES");
            Cipher cs = Cipher.getInstance("" +
                    "" +
                    "" +
                    "DES");
            cs.init(0x2, key);
            return new String(cs.doFinal(Base64.getDecoder().decode((base64Ciphertext.getBytes(StandardCharsets.UTF_8)))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String xorDecode(String xorText, String xorKey) {
        xorText = new String(Base64.getDecoder().decode(xorText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        var keyArr = xorKey.toCharArray();
        for (int i = 0, j = 0; i < xorText.toCharArray().length; i++, j++) {
            builder.append((char) (xorText.toCharArray()[i] ^ keyArr[j %
                    keyArr.length]));
        }
        return String.valueOf(builder);
    }

    private static String[] strings;
    private static int[] constants;

    private static void initConstants() {
        constants = new int[5];
        constants[0] = 1;
        constants[1] = 1 & 1 & ((100 & 100 | (45 ^ 43)) & (3 + 36 - 3 - 18 & 0 + 1080 - 51 - 1028 ^ 0 - 1 + 1 - 1));
        constants[2] = 1 + 1;
        constants[3] = 1 + 1 + 1;
        constants[4] = 8;
    }

    // Decodes the object name and the actions used by this task
    private static void initStrings() {
        strings = new String[constants[3]];
        strings[constants[1]] = decryptDes("", "");
        strings[constants[0]] = xorDecode("", "");
        strings[constants[2]] = xorDecode("", "");
    }

    static {
        initConstants();
        initStrings();
    }
}
