package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.Task;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.MenuAction;
import net.runelite.api.MenuEntry;
import net.runelite.api.NPC;
import net.runelite.api.events.MenuOptionClicked;
import net.runelite.api.util.Text;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.game.Vars;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.magic.Magic;
import net.unethicalite.api.magic.Spell;
import net.unethicalite.api.magic.SpellBook;
import net.unethicalite.client.Static;

public abstract class SpecEquipTask extends Task {
    protected final TOAConfig config;
    private final ExecutorService executor;
    private Spell pendingSpell;
    private boolean restoreSpec;
    // -1 means no NPC has been picked; the clicked entry's identifier is used instead
    private int targetIndex = -1;
    private int lastClickCycle;
    private static String[] strings;
    private static int[] constants;

    @Override
    public boolean run() {
        return constants[1] != 0;
    }

    public abstract boolean isReady();

    public abstract int[] lookupIds(String target);

    protected void onAncientClick(MenuOptionClicked event) {
    }

    public void armSpecRestore() {
        restoreSpec = true;
    }

    public void selectNearestNpc(int id) {
        NPC nearest = NPCs.getNearest(new int[]{id});
        if (isNull(nearest)) {
            return;
        }
        this.targetIndex = nearest.getIndex();
    }

    private int[] parseIds(String text) {
        return Stream.of(text.split(strings[3])).mapToInt(Integer::parseInt).toArray();
    }

    public void interactWithItems(int[] ids) {
        Inventory.getAll(ids).stream()
                .filter(item -> item.hasAction(
                        strings[8],
                        strings[9],
                        strings[10]
                ))
                .collect(Collectors.toList())
                .forEach(item -> item.interact(
                        strings[0],
                        strings[1],
                        strings[2]
                ));
    }

    public void setPendingSpell(Spell spell) {
        this.pendingSpell = spell;
    }

    @Subscribe
    public void onMenuOptionClicked(MenuOptionClicked event) {
        Client client = Static.getClient();
        int gameCycle = client.getGameCycle();
        // ignore repeated clicks within the same game cycle
        if (gameCycle - lastClickCycle <= constants[2]) {
            return;
        }
        lastClickCycle = gameCycle;
        if (event.getMenuOption().contains(strings[4]) && isSame(SpellBook.getCurrent(), SpellBook.ANCIENT)) {
            onAncientClick(event);
            return;
        }
        if (!event.getMenuOption().contains(strings[5])) {
            return;
        }
        for (SpellBook.Ancient ancient : SpellBook.Ancient.values()) {
            if (Magic.isSpellSelected(ancient)) {
                return;
            }
        }
        if (Combat.isSpecEnabled()) {
            return;
        }
        String npcName = Text.removeTags(event.getMenuTarget())
                .replaceAll(strings[6], strings[7]).trim();
        int[] ids = lookupIds(npcName);
        if (ids.length == 0) {
            return;
        }
        event.setConsumed(true);
        interactWithTarget(ids, event.getMenuEntry());
    }

    public void interactWithTarget(int[] ids, MenuEntry menuEntry) {
        executor.submit(() -> {
            Client client = Static.getClient();
            interactWithItems(ids);
            if (restoreSpec) {
                restoreSpec = false;
                if (!Combat.isSpecEnabled()) {
                    Combat.toggleSpec();
                }
            }
            int type = menuEntry.getType().getId();
            if (isNotNull(pendingSpell)) {
                Magic.selectSpell(pendingSpell);
                type = MenuAction.WIDGET_TARGET_ON_NPC.getId();
                pendingSpell = null;
            }
            int index = this.targetIndex != constants[12] ? this.targetIndex : menuEntry.getIdentifier();
            // anything outside the NPC option range, other than a spell cast, becomes the second NPC option
            if ((type < constants[10] || type > constants[13]) && type != MenuAction.WIDGET_TARGET_ON_NPC.getId()) {
                type = MenuAction.NPC_SECOND_OPTION.getId();
            }
            client.interact(index, type, menuEntry.getParam0(), menuEntry.getParam1());
            targetIndex = constants[12];
        });
    }

    public int[] getSelectedIds(ConfigStorageBox<EquipmentSetup> storageBox) {
        EquipmentSetup selected = storageBox.selected(EquipmentSetup.class);
        return (isNotNull(selected)) ? selected.getIds() : new int[0];
    }

    public int[] selectIdsBySpec(
            ConfigStorageBox<EquipmentSetup> specBox,
            ConfigStorageBox<EquipmentSetup> fallbackBox,
            int specCost
    ) {
        EquipmentSetup specSetup = specBox.selected(EquipmentSetup.class);
        if (isNull(specSetup)) {
            return getSelectedIds(fallbackBox);
        }
        // the required special energy is halved while this varbit is set
        if (isEqual(Vars.getBit(constants[4]), constants[2])) {
            specCost = (specCost / 2);
        }
        if (isAtLeast(Combat.getSpecEnergy(), specCost)) {
            armSpecRestore();
            return specSetup.getIds();
        }
        return getSelectedIds(fallbackBox);
    }

    public SpecEquipTask(TOAConfig config, ExecutorService executor) {
        this.config = config;
        this.executor = executor;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    private static boolean isSame(Object first, Object second) {
        return first == second;
    }

    private static boolean isEqual(int first, int second) {
        return first == second;
    }

    private static boolean isAtLeast(int value, int min) {
        return value >= min;
    }

    private static String aesDecrypt(String str, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String desDecrypt(String str, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String xorDecode(String str, String key) {
        str = new String(Base64.getDecoder()
                .decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex2 = constants[1];
        for (char strChar : str.toCharArray()) {
            sb.append((char) (strChar ^ (int) keyChars[keyIndex2 % keyChars.length]));
            ++keyIndex2;
        }
        return String.valueOf(sb);
    }

    private static void initConstants() {
        constants = new int[15];
        constants[0] = 3;
        constants[1] = 0;
        constants[2] = 1;
        constants[3] = 2;
        constants[4] = 14361;
        constants[5] = 4;
        constants[6] = 0xBF ^ 0xBA;
        constants[7] = 6;
        constants[8] = 7;
        constants[9] = 8;
        constants[10] = 0x30 ^ 0x39;
        constants[11] = 10;
        constants[12] = -1;
        constants[13] = 13;
        constants[14] = 11;
    }

    private static void initStrings() {
        strings = new String[constants[14]];
        strings[constants[1]] = aesDecrypt("", "");
        strings[constants[2]] = desDecrypt("", "");
        strings[constants[3]] = aesDecrypt("", "");
        strings[constants[0]] = aesDecrypt("", "");
        strings[constants[5]] = aesDecrypt("", "");
        strings[constants[6]] = xorDecode("", "");
        strings[constants[7]] = aesDecrypt("", "");
        strings[constants[8]] = xorDecode("", "");
        strings[constants[9]] = desDecrypt("", "");
        strings[constants[10]] = desDecrypt("", "");
        strings[constants[11]] = desDecrypt("", "");
    }

    static {
        SpecEquipTask.initConstants();
        SpecEquipTask.initStrings();
    }
}
