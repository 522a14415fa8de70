package rennovel.tasks;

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
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.ChatMessage;
import net.runelite.api.events.NpcDespawned;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Moving next to rubble", priority = 100, blocking = true, register = true)
public class MoveNextToRubbleTask extends BabaBossBase {

    private boolean rubbleSpawning;

    private final static int delayTicks = 8;

    @Inject
    protected MoveNextToRubbleTask(Client client, TaskContext context, TOAConfig config) {
        super(client, context, config);
    }

    @Subscribe
    public void onNpcDespawned(NpcDespawned e)
    {
        if (e.getNpc().getName().contains(strings[0]))
        {
            rubbleSpawning = false;
        }
    }

    @Override
    @Subscribe
    public void onChatMessage(ChatMessage e)
    {
        if (e.getMessage().contains(strings[1]))
        {
            rubbleSpawning = true;
        }
    }

    @Override
    public boolean isReadyToAttack() {
        var rubble = NPCs.getNearest(x -> x.getName().contains(strings[2]));

        if (rubble == null || rubble.isDead())
        {
            // Rubble is not present
            return false;
        }

        if (!rubbleSpawning)
        {
            return false;
        }

        WorldPoint playerLocation = Players.getLocal().getWorldLocation();

        if (rubble.getWorldArea().isInMeleeDistance(playerLocation))
        {
            return true;
        }

        Movement.setDestination(rubble.getWorldArea().getCenter());
        return true;
    }

    private static String[] strings;
    private static int[] constants;

    static {
        initConstants();
        initStrings();
    }

    private static void initStrings() {
        strings = new String[constants[4]];
        strings[constants[0]] = decodeXor("", "");
        strings[constants[1]] = decryptDes("",
                "");
        strings[constants[2]] = decryptDes("",
                "");
    }

    // Base64-decodes the input and XORs it with the repeated key
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = constants[0];
        while (isLessThan(i, length)) {
            char c = chars[i];
            builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            "".length();
            ++keyIndex;
            ++i;
            "".length();
            if (" ".length() > 0) continue;
            return null;
        }
        return String.valueOf(builder);
    }

    private static void initConstants() {
        constants = new int[5];
        constants[0] = (118 + 38 - 150 + 124 ^ 114 + 34 - 29 + 32) & (0xB5 ^ 0xBE ^ (0x46 ^ 0x58) ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = 0x8F ^ 0x82 ^ (0xB3 ^ 0xB6);
        constants[4] = "   ".length();
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    // Decrypts a Base64 payload with DES, keyed by the truncated digest of the given key
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[3]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
