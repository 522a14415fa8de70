package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.api.NPC;
import net.runelite.api.Point;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Killing annoying egg", priority = 20, register = true, blocking = true)
public class KillAnnoyingEggTask extends KephriSwarmTask
{
    // Strings are stored encrypted and decoded when the class is loaded
    private static final String ITEM_ACTION = decrypt("", "");
    private static final String NPC_ACTION = xorDecode("", "");
    private static final String ITEM_NAME_PART = decrypt("", "");
    private static final String NPC_NAME_PART = decrypt("", "");
    private static final String NPC_REQUIRED_ACTION = decryptDes("", "");

    private static final int eggNpcId = 11728;
    private static final Point eggAnchorPoint = new Point(31, 36);

    @Inject
    public KillAnnoyingEggTask(Client client, TaskContext globalState, TOAConfig config)
    {
        super(client, globalState, config);
    }

    @Override
    protected boolean isReady()
    {
        if (isSwarming() || hasSpotAnim())
        {
            sleep(4);
            return false;
        }

        WorldPoint eggPoint = toWorldPoint(eggAnchorPoint);

        NPC egg = NPCs.getAll(i ->
                i.getName()
                        .toLowerCase()
                        .contains(NPC_NAME_PART) &&
                        i.hasAction(NPC_REQUIRED_ACTION) &&
                        i.getWorldLocation().equals(eggPoint) &&
                        i.getId() == eggNpcId &&
                        !i.isDead()
        )
                .stream()
                .findFirst()
                .orElse(null);

        if (egg == null) return false;

        boolean playerNearby = egg.getWorldArea().offset(2).contains(Players.getLocal());
        if (!playerNearby)
        {
            return false;
        }

        Set<WorldPoint> dangerous = getHazardTiles();

        WorldArea check = egg.getWorldArea().offset(1);
        boolean dangerousNearby = dangerous.stream()
                .anyMatch(d -> egg.getWorldArea().offset(1).contains(d));

        if (dangerousNearby)
        {
            WorldPoint target =
                    check.toWorldPointList()
                            .stream()
                            .filter(t -> t.toWorldArea().isInMeleeDistance(egg.getWorldLocation()))
                            .filter(t -> !dangerous.contains(t))
                            .findFirst()
                            .orElse(null);

            if (target == null)
            {
                return false;
            }

            Movement.setDestination(target);
            return false;
        }

        equipGear();
        Item paste = Inventory.getFirst(i -> i.getName().toLowerCase().contains(ITEM_NAME_PART));

        if (paste != null)
        {
            paste.interact(ITEM_ACTION);
        }

        egg.interact(NPC_ACTION);
        return true;
    }

    // Base64-decodes the data and XORs it with the repeating key
    private static String xorDecode(String data, String key)
    {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : data.toCharArray())
        {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    // Decrypts Base64 data with a key derived from the digest of the given key string
    private static String decrypt(String data, String key)
    {
        try
        {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // DES variant: the key is the first 8 bytes of the digest of the given key string
    private static String decryptDes(String data, String key)
    {
        try
        {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
