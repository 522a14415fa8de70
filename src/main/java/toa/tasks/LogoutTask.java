package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.Squire;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.events.ChatMessage;
import net.runelite.client.eventbus.Subscribe;

/**
 * Once the watched chat message has arrived, stops the client and the sleeper and reports success.
 */
@TaskDesc(name = "Logging out and stopping", priority = Integer.MAX_VALUE, blocking = true, register = true)
public class LogoutTask extends ToaTask {

    private boolean messageSeen;
    private static String[] strings;
    private static int[] constants;

    @Inject
    protected LogoutTask(Client client, TOAConfig config) {
        super(client, config);
    }

    @Override
    public boolean execute() {
        // Until the message is seen, this returns false (constants[0] is 0) and stops nothing.
        if (isZero(messageSeen ? 1 : 0)) return constants[0] != 0;
        Squire.stop();
        Sleeper.forceStop();
        // constants[1] is 1, so this returns true.
        return constants[1] != 0;
    }

    @Subscribe
    public void onChatMessage(ChatMessage event) {
        // Any chat message containing the decrypted text sets the flag, and nothing here clears it
        // again.
        if (toBoolean(event.getMessage().contains(strings[constants[0]]) ? 1 : 0)) {
            messageSeen = constants[1] != 0;
        }
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    private static boolean toBoolean(int n) {
        return n != 0;
    }

    private static void initConstants() {
        constants = new int[3];
        constants[0] = 0;
        // " ".length() is 1 and "  ".length() is 2. The 2 is later passed as the Cipher mode,
        // matching Cipher.DECRYPT_MODE.
        constants[1] = " ".length();
        constants[2] = "  ".length();
    }

    static {
        // Constants must exist first, because initStrings sizes its array from constants[1] and
        // decrypt reads constants[2].
        initConstants();
        initStrings();
    }

    // Base64 Blowfish text, keyed by the MD5 digest of the given key.
    private static String decrypt(String encryptedString, String secretKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            SecretKeySpec keySpec = new SecretKeySpec(digest.digest(secretKey.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any failure the stack trace is printed and null is returned.
        return null;
    }

    private static void initStrings() {
        strings = new String[constants[1]];
        strings[constants[0]] = decrypt("JohJ/flhx7lFrXQx+MBvoQ==", "DLJUB");
    }
}
