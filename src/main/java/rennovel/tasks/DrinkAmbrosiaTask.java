package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Drinking Ambrosia", priority = 105)
public class DrinkAmbrosiaTask extends BaseTOATask {
    private static final String INTERACT_ACTION = decodeXor("", "");

    private final ItemCountTracker botState;
    private final SquireRennoVel rennoVel;

    @Inject
    protected DrinkAmbrosiaTask(Client client, ItemCountTracker botState, SquireRennoVel rennoVel) {
        super(client);
        this.botState = botState;
        this.rennoVel = rennoVel;
    }

    @Override
    public boolean run() {
        if (rennoVel.isActive()) return false;
        if (!isOutsideRegions()) return false;
        if (!botState.isIdle()) return false;

        int healthThreshold = Inventory.contains(item -> ToaItem.NECTAR.matches(item.getId())) ? 20 : 45;
        if (hasNearbyNpc()) healthThreshold = 50;

        if (Combat.getCurrentHealth() > healthThreshold) return false;

        Item prayerPot = Inventory.getFirst(item -> ToaItem.AMBROSIA.matches(item.getId()));
        if (prayerPot == null) return false;

        prayerPot.interact(INTERACT_ACTION);
        botState.recordHitTick();
        return true;
    }

    // Base64-decodes the input, then XORs each char with the repeating key
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            decoded.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(decoded);
    }
}
