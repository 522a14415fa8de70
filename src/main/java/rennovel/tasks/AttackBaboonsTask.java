package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.events.ChatMessage;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;

@TaskDesc(name = "Attacking Baboons", priority = 10, blocking = true, register = true)
public class AttackBaboonsTask extends BabaBossBase {

    @Override
    public ConfigStorageBox<EquipmentSetup> getAttackStyle()
    {
        return equipmentSetups.babaBaboonAttackStyle();
    }

    @Inject
    protected AttackBaboonsTask(Client client, TaskContext context, TOAConfig config) {
        super(client, context, config);
    }

    @Override
    @Subscribe
    public void onChatMessage(ChatMessage e)
    {
        if (e.getMessage().contains(strings[1]))
        {
            sleep(5);
        }
    }

    @Override
    public boolean isReadyToAttack() {
        if (equipmentSetups.redX())
        {
            return false;
        }

        var nearest = NPCs.getNearest(x -> x.getName().equals(strings[3]) && !x.isDead());
        if (nearest == null)
        {
            return false;
        }

        // Skip the target when it is too far from the matched NPC
        var referenceNpc = NPCs.getNearest(x -> x.getName().contains(strings[2]));
        if (referenceNpc != null)
        {
            int distance = nearest.distanceTo(referenceNpc);
            if (distance > 8)
            {
                return false;
            }
        }

        prepareInteraction();
        nearest.interact(strings[0]);
        return true;
    }

    private static String[] strings;
    private static int[] constants;

    static {
        initConstants();
        initStrings();
    }

    private static void initStrings() {
        strings = new String[constants[6]];
        strings[constants[0]] = decryptCipher("",
                "");
        strings[constants[2]] = decodeXor("", "");
        strings[constants[4]] = decodeXor("", "");
        strings[constants[5]] = decryptCipher("",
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
            if ("   ".length() > -" ".length()) continue;
            return null;
        }
        return String.valueOf(builder);
    }

    private static void initConstants() {
        constants = new int[7];
        constants[0] = (0x74 ^ 0x49) & ~(0x89 ^ 0xB4);
        constants[1] = 0x8A ^ 0x82;
        constants[2] = " ".length();
        constants[3] = 0x59 ^ 0 ^ (0x63 ^ 0x3F);
        constants[4] = "  ".length();
        constants[5] = "   ".length();
        constants[6] = 0x5E ^ 0x5A;
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    // Decrypts a Base64 payload with a key derived from the digest of the given key
    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
