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
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.ChatMessage;
import net.runelite.api.events.NpcDespawned;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(
        name = "Moving next to rubble",
        priority = 100,
        blocking = true,
        register = true
)
public class MoveNextToRubbleTask extends AbstractBabaTask {
    private static final int sentinel;
    private static String[] stringConstants5;
    private static int[] intConstants7;

    static {
        initIntConstants7();
        initStringConstants5();
        sentinel = intConstants7[3];
    }

    private boolean moveRequested;

    // Base64-decodes the input and decrypts it with DES, keyed by a digest of the given key
    private static String decryptDes5(String str, String encryptKey) {
        try {
            byte[] des_key_data = MessageDigest.getInstance("").digest(encryptKey.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(des_key_data, intConstants7[3]), "DES");
            Cipher cipher = Cipher.getInstance("DES");

            cipher.init(intConstants7[2], key);

            byte[] byteMi = Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedData = cipher.doFinal(byteMi);
            return new String(decryptedData, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Base64-decodes the input and XORs each character with the repeating key
    private static String decodeXor5(String encrypted, String encryptKey) {
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder output = new StringBuilder();

        final char[] keys = encryptKey.toCharArray();
        for (int ccnt = intConstants7[0], cnt = intConstants7[0], blockLength = encrypted.toCharArray().length; isLessThan8(cnt, blockLength); cnt++, ccnt++) {
            output.append((char) (encrypted.toCharArray()[cnt] ^ keys[ccnt % keys.length]));
        }
        return String.valueOf(output);
    }

    private static boolean isZero(int rubbleGone4) {
        return rubbleGone4 == 0;
    }

    @Subscribe
    public void onNpcDespawned(NpcDespawned event) {
        if (isNonZero15(event.getNpc().getName().contains(stringConstants5[intConstants7[0]]) ? 1 : 0)) {
            moveRequested = intConstants7[0] != 0;
        }
    }

    private static boolean isNotNull11(Object nearest) {
        return nearest != null;
    }

    private static void initStringConstants5() {
        stringConstants5 = new String[intConstants7[4]];
        stringConstants5[intConstants7[0]] = decryptDes5("", "");
        stringConstants5[intConstants7[1]] = decodeXor5("", "");
        stringConstants5[intConstants7[2]] = decryptDes5("", "");
    }

    private static void initIntConstants7() {
        intConstants7 = new int[5];
        intConstants7[0] = " ".length() & (" ".length() ^ -" ".length());
        intConstants7[1] = " ".length();
        intConstants7[2] = "  ".length();
        intConstants7[3] = 8;
        intConstants7[4] = "   ".length();
    }

    @Override
    @Subscribe
    public void onChatMessage(ChatMessage event) {
        if (isNonZero15(event.getMessage().contains(stringConstants5[intConstants7[1]]) ? 1 : 0)) {
            moveRequested = intConstants7[1] != 0;
        }
    }

    @Inject
    protected MoveNextToRubbleTask(Client client, PluginContext context, TOAConfig config) {
        super(client, context, config);
    }

    private static boolean isNonZero15(int i) {
        return i != 0;
    }

    @Override
    public boolean checkComplete() {
        final NPC rubble = NPCs.getNearest(n -> n.getName().contains(stringConstants5[intConstants7[2]]));

        if (isNonZero15(isNotNull11(rubble) ? 1 : 0) && isNonZero15(!isNonZero15(rubble.isDead() ? 1 : 0) ? 1 : 0)) {
            if (isZero(moveRequested ? 1 : 0)) {
                return intConstants7[0] != 0;
            }

            // Already next to rubble
            final WorldPoint me = Players.getLocal().getWorldLocation();
            if (isNonZero15(rubble.getWorldArea().isInMeleeDistance(me) ? 1 : 0)) {
                return intConstants7[1] != 0;
            }

            Movement.setDestination(rubble.getWorldArea().getCenter());
            return intConstants7[1] != 0;
        }
        return intConstants7[0] != 0;
    }

    private static boolean isLessThan8(int cnt, int theLength) {
        return cnt < theLength;
    }
}
