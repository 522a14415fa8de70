/*
 * Drinks the first ambrosia in the inventory when health falls to a threshold. This only happens
 * when SquireRennoVel is not flagged, isInLobbyRegion() holds and both loot tracker cooldowns have
 * elapsed. run() returns true only after it interacts with the item and records a loot tick on the
 * inherited lootTracker, and false in every skipped case.
 */
package toa.tasks;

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
public class DrinkAmbrosiaTask extends ToaBaseTask {
    private final SquireRennoVel rennoVel;

    @Inject
    protected DrinkAmbrosiaTask(Client client, SquireRennoVel rennoVel) {
        super(client);
        this.rennoVel = rennoVel;
    }

    @Override
    public boolean run() {
        if (isNonZero(rennoVel.isFlagged() ? 1 : 0)) {return false;}
        if (isZero(isInLobbyRegion() ? 1 : 0)) {return false;}
        if (isZero(lootTracker.isBothCooldownsElapsed() ? 1 : 0)) {return false;}
        // Lower health threshold while nectar is still available
        int threshold = isNonZero(Inventory.contains(item -> ItemId.NECTAR.matches(item.getId())) ? 1 : 0) ? 20 : 45;
        // A nearby NPC overrides both nectar-based thresholds. E.g. with health 48 and nectar
        // held, 48 > 20 would skip, but with an NPC the threshold becomes 50 and it drinks.
        if (isNonZero(hasNearestNpc() ? 1 : 0)) {threshold = 50;}
        // Health equal to the threshold still drinks, since only a strictly greater value skips.
        if (isGreater(Combat.getCurrentHealth(), threshold)) {return false;}
        Item ambrosia = Inventory.getFirst(item -> ItemId.AMBROSIA.matches(item.getId()));
        if (isNull(ambrosia)) {return false;}
        // The first decoded lookup string is used as the interaction action.
        ambrosia.interact(strings[0]);
        lootTracker.recordLootTick();
        return true;
    }

    private static boolean isLess(int a, int b) {
        return a < b;
    }

    private static boolean isGreater(int a, int b) {
        return a > b;
    }

    private static boolean isZero(int a) {
        return a == 0;
    }

    private static boolean isNonZero(int a) {
        return a != 0;
    }

    private static boolean isNull(Object x) {
        return x == null;
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length, so with a three-character key the fifth character
     * uses key index 1.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] ks = key.toCharArray();
        int j = 0;
        char[] ds = encoded.toCharArray();
        for (char c : ds)
            sb.append((char) (c ^ ks[(int)(j++ % ks.length)]));
        return String.valueOf(sb);
    }

    // ===================== CONST STORE =====================
    private static String[] strings;

    static {
        // This must run first, because initStrings sizes its array from constants[4].
        initConstants();
        initStrings();
    }

    private static int[] constants;

    private static void initConstants() {
        constants = new int[5];
        constants[0] = 0;
        constants[1] = 20;
        constants[2] = 45;
        constants[3] = 50;
        constants[4] = 1;
    }

    private static void initStrings() {
        strings = new String[constants[4]];
        strings[constants[0]] = decodeXor("", "");
    }
}
