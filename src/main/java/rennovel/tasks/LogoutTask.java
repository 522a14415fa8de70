package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.Squire;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.events.ChatMessage;
import net.runelite.client.eventbus.Subscribe;

@TaskDesc(
        name = "Logging out and stopping",
        priority = Integer.MAX_VALUE,
        blocking = true
)
public class LogoutTask extends ScriptTask {
    private boolean stopRequested;
    private static String[] stringConstants;
    private static int[] intConstants;

    @Subscribe
    public void onChatMessage(ChatMessage message) {
        if (isNonZero(message.getMessage().contains(stringConstants[intConstants[0]]) ? 1 : 0))
            this.stopRequested = (intConstants[1] != 0);
    }

    private static boolean isNonZero(int value) { return (value != 0); }

    static {
        initInts();
        initStrings();
    }

    // Decodes the chat text that triggers the stop
    private static void initStrings() {
        stringConstants = new String[intConstants[1]];
        stringConstants[intConstants[0]] = decryptDes("", "");
    }

    @Inject
    protected LogoutTask(Client client, TOAConfig config) {
        super(client, config);
    }

    private static void initInts() {
        intConstants = new int[4];
        intConstants[0] = (0xE ^ 0x45 ^ (0x77 ^ 0x21)) & (0x20 ^ 0x7E ^ (0xF1 ^ 0xB2) ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = 0x3E ^ 0x36;
        intConstants[3] = "  ".length();
    }

    private static boolean isZero(int value) { return (value == 0); }

    @Override
    public boolean execute() {
        if (isZero(this.stopRequested ? 1 : 0))
            return intConstants[0] != 0;
        Squire.stop();
        LootingChestRoomTask.forceStop();
        return intConstants[1] != 0;
    }

    // DES with a key taken from the first bytes of the hashed key string
    private static String decryptDes(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[2]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
