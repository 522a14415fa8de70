package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.ExecutorService;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@TaskDesc(
        name = "Swapping for obelisk",
        register = true
)
public class ObeliskSwapping extends SpecEquipTask {

    private static String[] strings;
    private static int[] constants;

    private static boolean isTrue(int value) {
        return value != 0;
    }

    private static void initConstants() {
        constants = new int[3];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
    }

    @Override
    public boolean isReady() {
        return config.obeliskGear().isSelected();
    }

    @Override
    public int[] lookupIds(String roomName) {
        return isTrue(roomName.contains(strings[constants[0]]) ? 1 : 0) ? getSelectedIds(config.obeliskGear())
                : new int[constants[0]];
    }

    private static void initStrings() {
        strings = new String[constants[1]];
        strings[constants[0]] = decrypt("", "");
    }

    @Inject
    public ObeliskSwapping(TOAConfig config, ExecutorService ex) {
        super(config, ex);
    }

    static {
        initConstants();
        initStrings();
    }

    private static String decrypt(String encoded, String secret) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            final Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(constants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
