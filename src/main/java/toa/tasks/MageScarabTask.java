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
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;

@TaskDesc(name = "Attacking mage scarab", priority = 25, blocking = true)
public class MageScarabTask extends RaidStrategy {
    private static final String[] strings = new String[]{
            decryptDes("", ""),
            decodeXor("", "")
    };

    @Inject
    protected MageScarabTask(Client client, PluginContext pluginContext, TOAConfig config) {
        super(client, pluginContext, config);
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        return config.kephriMager();
    }

    @Override
    protected boolean isReadyToAct() {
        NPC scarab;
        {
            scarab = NPCs.getNearest(npc -> {
                boolean matches;
                if ((npc.getName().equals(strings[1])) && ((npc.isDead() ? 1 : 0) == 0)) {
                    matches = true;
                } else {
                    matches = false;
                }
                return matches;
            });
        }
        if (scarab == null) return false;

        var cur = Players.getLocal().getInteracting();
        if (cur == null || !cur.equals(scarab)) {
            equipGear();
            scarab.interact(strings[0]);
        }

        return true;
    }

    // Decodes a Base64 string and XORs it with the key characters in turn
    private static String decodeXor(String encoded, String key) {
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

    // Decrypts a Base64 DES string, keyed by the first 8 bytes of the key's digest
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
