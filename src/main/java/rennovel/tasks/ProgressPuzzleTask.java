package rennovel.tasks;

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
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;

@TaskDesc(name = "Progress Puzzle")
public class ProgressPuzzleTask extends WardenTask {

    // Encrypted string table, decoded when the class is loaded
    private static String[] strings;

    static {
        initStrings();
    }

    @Override
    public boolean isAtTargetState() {
        final var nearest = TileObjects.getNearest(strings[0]);
        if (nearest == null) {
            return false;
        }

        final var currentX = ClientAccess.getLocalPlayer().getWorldX();

        if (nearest.getWorldX() < currentX) {
            if (Players.getLocal().isMoving()) return false;
            if (currentX >= state.Z()) return false;

            final var firstTarget = TileObjects.getNearest(o -> o.getName().equals(strings[5]));

            if (firstTarget != null && Math.abs(firstTarget.getWorldX() - state.Z()) <= 3) {
                firstTarget.interact(strings[1]);
                return true;
            }

            final var secondTarget = TileObjects.getNearest(strings[2]);

            if (secondTarget != null && secondTarget.getWorldX() < state.Z() && Math.abs(secondTarget.getWorldX() - state.Z()) <= 6) {
                secondTarget.interact(strings[3]);
                return true;
            }

            return false;
        }

        nearest.interact(strings[4]);
        return true;
    }

    @Override
    public int getCurrentPhase() {
        return state.Z() + 1;
    }

    @Inject
    protected ProgressPuzzleTask(Client client, TaskContext ctx, TOAConfig config, TaskServices services) {
        super(client, ctx, config, services);
    }

    private static void initStrings() {
        strings = new String[6];
        strings[0] = cipherDecrypt("", "");
        strings[1] = xorDecode("", "");
        strings[2] = cipherDecrypt("", "");
        strings[3] = cipherDecrypt("", "");
        strings[4] = xorDecode("", "");
        strings[5] = desDecrypt("", "");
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
