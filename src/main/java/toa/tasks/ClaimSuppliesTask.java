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
import net.runelite.api.Item;
import net.runelite.api.NPC;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.widgets.Widgets;

/**
 * Handles claiming supplies logic.
 */
@TaskDesc(name = "Claiming supplies", priority = 50, blocking = true)
public class ClaimSuppliesTask extends ToaBaseTask {
    private static final int[] WIDGET_CHILD_IDS;
    private boolean claimed;
    private static String[] strings;
    @Inject
    protected PluginContext pluginContext;
    @Inject
    protected TOAConfig config;
    private final ActionState roomHandler;
    private final LootTracker lootTracker;
    private static final int WIDGET_GROUP_ID;

    static {
        initStrings();
        WIDGET_GROUP_ID = 777;
        int[] ids = new int[3];
        ids[0] = 6;
        ids[1] = 9;
        ids[2] = 12;
        WIDGET_CHILD_IDS = ids;
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    public boolean run() {
        if (isZero(isInToaInstance() ? 1 : 0)) {
            this.claimed = false;
            return false;
        }
        final NPC nearest = NPCs.getNearest(strings[0]);
        if (isNull(nearest)) {
            return false;
        }
        if (isNonZero(this.claimed ? 1 : 0)) {
            return false;
        }
        if (isNonZero(Inventory.isFull() ? 1 : 0)) {
            if (isNonZero(this.pluginContext.trySwapGear(this.pluginContext.getSelectedIds(this.config.meleeGearAkkha())) ? 1 : 0)) {
                return true;
            }
            final Item first = Inventory.getFirst(item -> {
                String action = strings[4];
                return item.hasAction(given -> action.equals(given));
            });
            if (isNotNull(first)) {
                first.interact(strings[1]);
                return true;
            }
            interactCheapestSupply();
            return true;
        }
        int hasAdrenaline;
        if (isZero(this.lootTracker.getItemCounts().containsKey(ItemId.LIQUID_ADRENALINE) ? 1 : 0)
                && !isNonZero(Inventory.contains(item -> ItemId.LIQUID_ADRENALINE.matches(item.getId())) ? 1 : 0)) {
            hasAdrenaline = 0;
        } else {
            hasAdrenaline = 1;
        }
        int takePrayer = hasAdrenaline;
        if (isNonZero(this.config.dehydration() ? 1 : 0)) {
            takePrayer = 0;
        }
        if (isNonZero(Widgets.isVisible(Widgets.get(WIDGET_GROUP_ID, WIDGET_CHILD_IDS[0])) ? 1 : 0)) {
            int selectedOption;
            if (isNonZero(takePrayer)) {
                selectedOption = WIDGET_CHILD_IDS[0];
            } else {
                selectedOption = WIDGET_CHILD_IDS[2];
            }
            Widgets.get(WIDGET_GROUP_ID, selectedOption).interact(strings[2]);
            this.lootTracker.countItems(Widgets.get(WIDGET_GROUP_ID, selectedOption - 2));
            this.claimed = true;
            return true;
        }
        nearest.interact(strings[3]);
        return true;
    }

    @Inject
    protected ClaimSuppliesTask(final Client client, final ActionState roomHandler, final LootTracker lootTracker) {
        super(client);
        this.roomHandler = roomHandler;
        this.lootTracker = lootTracker;
        this.claimed = false;
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }

    private static void initStrings() {
        strings = new String[5];
        strings[0] = decryptDes("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptCipher("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decryptDes("", "");
    }

    private static boolean isZero(final int n) {
        return n == 0;
    }

    // Base64 -> DES with a key derived from the digest of the key string
    private static String decryptDes(final String data, final String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Base64 -> block cipher with the full digest of the key string as key
    private static String decryptCipher(final String data, final String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static boolean isNonZero(final int n) {
        return n != 0;
    }
}
