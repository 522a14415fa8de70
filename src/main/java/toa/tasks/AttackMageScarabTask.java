package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Actor;
import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;

@TaskDesc(name = "Attacking mage scarab", priority = 25, blocking = true)
public class AttackMageScarabTask extends SwarmTask
{

    @Inject
    protected AttackMageScarabTask(Client client, TaskContext ctx, TOAConfig config)
    {
        super(client, ctx, config);
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getEquipmentSetup()
    {
        return GearConfig.kephriMager();
    }

    @Override
    protected boolean tryAction()
    {
        NPC scarab = NPCs.getNearest(npc -> {
            if ((npc.getName().equals(stringTable[1]) && npc.isDead() == false) == true)
            {
                return ((1 & 1) != 0);
            }
            else
            {
                return ((0 & 1) != 0);
            }
        });
        if (scarab == null)
        {
            return (0 & 1) != 0;
        }

        Actor target = Players.getLocal().getInteracting();

        if (target != null && target.equals(scarab))
        {
            return true;
        }

        prepareAttack();
        scarab.interact(stringTable[0]);
        return true;
    }

    private static String[] stringTable;
    private static int[] intTable;

    static {
        initIntTable();
        initStringTable();
    }

    private static String decryptAes(String ciphertext, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[2], secretKeySpec);
            byte[] ciphertextBytes = Base64.getDecoder()
                    .decode(ciphertext.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(ciphertextBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initStringTable() {
        stringTable = new String[2];
        stringTable[0] = decryptAes("", "");
        stringTable[1] = decryptAes("", "");
    }

    private static void initIntTable() {
        intTable = new int[3];
        intTable[0] = 0;
        intTable[1] = 1;
        intTable[2] = 2;
    }
}
