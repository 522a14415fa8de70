package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.items.Inventory;

import static java.util.Objects.isNull;

@TaskDesc(name = "Drinking Ambrosia", priority = 105)
public class AmbrosiaDrinkTask extends ToaTask {
    private static final String INTERACT_ACTION = decodeDes("", "");

    private final SquireRennoVel plugin;
    private final ItemCounter actions;

    @Inject
    protected AmbrosiaDrinkTask(Client client, ItemCounter actions, SquireRennoVel plugin) {
        super(client);
        this.actions = actions;
        this.plugin = plugin;
    }

    @Override
    public boolean run() {
        if (plugin.getChatFlag())
            return false;

        if (!isInPhase())
            return false;

        if (!actions.isCooldownElapsed()) {
            return false;
        }

        int nectarThreshold = Inventory.contains(x -> ItemGroup.NECTAR.contains(x.getId())) ?
                20 : 45;

        int healthThreshold = hasNearbyNpc() ?
                50 : nectarThreshold;

        if (Combat.getCurrentHealth() > healthThreshold) {
            return false;
        }

        Item ambrosia = Inventory.getFirst(x -> ItemGroup.AMBROSIA.contains(x.getId()));
        if (isNull(ambrosia))
            return false;

        ambrosia.interact(INTERACT_ACTION);
        actions.markTick();
        return true;
    }

    // Decodes a Base64 DES-encrypted string; returns null on failure.
    private static String decodeDes(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
