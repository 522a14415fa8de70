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
public class MoveNextToRubble extends BabaTask {
    private boolean rubbleGone;

    @Inject
    protected MoveNextToRubble(Client client, DeathItemHelper deathItemHelper, TOAConfig config) {
        super(client, deathItemHelper, config);
    }

    @Override
    public boolean isReady() {
        var nearest = NPCs.getNearest(n -> n.getName().contains(strings[constants[2]]));
        if (!isNotNull(nearest) || isNonZero(nearest.isDead() ? 1 : 0)) {
            return constants[0] != 0;
        }
        if (isZero(rubbleGone ? 1 : 0)) {
            return constants[0] != 0;
        }
        var loc = Players.getLocal().getWorldLocation();

        if (isNonZero(nearest.getWorldArea().isInMeleeDistance(loc) ? 1 : 0)) {
            return constants[1] != 0;
        }
        Movement.setDestination(nearest.getWorldArea().getCenter());
        return constants[1] != 0;
    }

    @Subscribe
    public void onNpcDespawned(NpcDespawned event) {
        var n = event.getNpc();
        if (isNonZero(n.getName().contains(strings[constants[0]]) ? 1 : 0)) {
            rubbleGone = constants[0] != 0;
        }
    }

    @Override
    @Subscribe
    public void onChatMessage(ChatMessage event) {
        var s = event.getMessage();
        if (isNonZero(s.contains(strings[constants[1]]) ? 1 : 0)) {
            rubbleGone = constants[1] != 0;
        }
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    private static boolean isNonZero(int a) {
        return a != 0;
    }

    private static boolean isZero(int a) {
        return a == 0;
    }

    // Decrypts a Base64 DES ciphertext with a key derived from a digest of the given key string.
    private static String decryptDes(String data, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            byte[] desKeyData = Arrays.copyOf(keyBytes, constants[3]);
            SecretKeySpec desKeySpec = new SecretKeySpec(desKeyData, "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(constants[2], desKeySpec);
            byte[] output = des.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)));
            return new String(output, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initStrings() {
        strings = new String[constants[4]];
        strings[constants[0]] = decryptDes("", "");
        strings[constants[1]] = xorDecode("", "");
        strings[constants[2]] = decryptDes("", "");
    }

    // Decodes Base64, then XORs each character with the repeating key.
    private static String xorDecode(String str, String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int k = constants[0];
        for (char c : str.toCharArray()) {
            int i = (c ^ keyChars[k % keyChars.length]);
            sb.append((char) i);
            k++;
        }
        return String.valueOf(sb);
    }

    private static void initConstants() {
        constants = new int[5];
        {
            int value = 0x2c ^ 0x20;
            constants[0] = value & (~(0x14 ^ 0x18));
        }
        {
            int value = 1;
            constants[1] = value;
        }
        {
            int value = 2;
            constants[2] = value;
        }
        {
            int value = 0x76 ^ 0x7e;
            constants[3] = value;
        }
        {
            int value = 3;
            constants[4] = value;
        }
    }

    private static int[] constants;

    private static final int keyLength;
    private static String[] strings;

    static {
        initConstants();
        initStrings();
        keyLength = constants[3];
    }
}
