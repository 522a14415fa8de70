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
import net.runelite.api.EquipmentInventorySlot;
import net.runelite.api.Item;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.items.Equipment;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Attacking Akkha Shadow", blocking = true, priority = 25)
public class AkkhaShadowAttackTask extends AkkhaTask {

    @Inject
    protected AkkhaShadowAttackTask(Client client, PluginContext context, TOAConfig config) {
        super(client, context, config);
    }

    @Override
    public boolean execute() {
        if (shouldSkip()) return false;

        WorldPoint nextPos = getArea().toWorldPoint(client);
        NPC akkha = NPCs.getNearest(nextPos, decodedStrings[0]);
        if (akkha != null && isAttackable(akkha)) {
            Player local = Players.getLocal();
            if (local.getInteracting() == akkha && !local.isMoving()
                    && akkha.distanceTo(local) > 3) {
                walkTo(akkha.getWorldLocation());
                return true;
            }

            equipGear();
            akkha.interact(decodedStrings[1]);
            return true;
        }
        return false;
    }

    @Override
    public boolean isWeaponSwapNeeded() {
        if (Inventory.contains(27291))
            return true;

        Item currentWeapon = Equipment.fromSlot(EquipmentInventorySlot.WEAPON);

        return currentWeapon == null
                || !currentWeapon.getName().contains(decodedStrings[2])
                || Combat.getMissingHealth() < 20
                || Combat.getSpecEnergy() <= 80;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        return config.shadowAttackStyle();
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getSpec() {
        return config.shadowAttackStyle();
    }

    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();

        // %key to repeat the key if the key is shorter than the encoded
        // otherwise key[i] which would just be invalid
        char[] keyChars = key.toCharArray();
        int j = 0;
        for (char ac : encoded.toCharArray()) {
            sb.append((char) (ac ^ keyChars[j % keyChars.length]));
            j++;
        }

        return String.valueOf(sb);
    }

    private static String decryptDes(String encrypted, String keyString) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] key = sha.digest(keyString.getBytes(StandardCharsets.UTF_8));
            key = Arrays.copyOf(key, 8);

            final SecretKeySpec desKey = new SecretKeySpec(key, "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, desKey);
            byte[] bytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static final String[] decodedStrings;

    static {
        decodedStrings = new String[] { decodeXor("", ""), decryptDes("", ""), decodeXor("", "") };
    }
}
