package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.api.Skill;
import net.unethicalite.api.game.Skills;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Cracking scarab", priority = 50)
public class ScarabTask extends BaseTOATask {
    private static String[] strings;
    private final ItemCountTracker itemHelper;
    private final SquireRennoVel rennoVel;
    private int lastScarabTick;

    static {
        strings = new String[1];
        strings[0] = decryptBlowfish("", "");
    }

    @Inject
    protected ScarabTask(Client client, ItemCountTracker itemHelper, SquireRennoVel rennoVel) {
        super(client);
        this.itemHelper = itemHelper;
        this.rennoVel = rennoVel;
    }

    // Decodes a Base64 Blowfish-encrypted string, keyed by the digest of the key
    private static String decryptBlowfish(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean run() {
        if (client.getTickCount() - lastScarabTick < 40) {
            return false;
        }
        if (Skills.getLevel(Skill.PRAYER) - Skills.getBoostedLevel(Skill.PRAYER) < 10) {
            return false;
        }
        Item scarab = Inventory.getFirst(i -> ToaItem.BLESSED_CRYSTAL_SCARAB.matches(i.getId()));
        if (scarab == null)
            return false;
        scarab.interact(strings[0]);
        lastScarabTick = client.getTickCount();
        return true;
    }
}
