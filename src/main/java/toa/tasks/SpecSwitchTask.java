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
import net.runelite.api.Item;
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

public abstract class SpecSwitchTask extends Task {

    private static String[] stringConstants;
    private static int[] intConstants;
    protected final TOAConfig config;
    private final ExecutorService executor;
    private int lastClickCycle;
    private Spell pendingSpell;
    private boolean specToggled;
    private int targetIndex = -1;

    static {
        initIntConstants();
        initStringConstants();

    }
    public SpecSwitchTask(final TOAConfig config, final ExecutorService executor) {
        this.config = config;
        this.executor = executor;
    }

    public void setSpecFlag() {
        this.specToggled = intConstants[2] != 0;
    }

    public abstract boolean shouldRun();

    @Override
    public boolean run() {
        return intConstants[1] != 0;
    }

    public void setPendingSpell(final Spell spellChoice) {
        this.pendingSpell = spellChoice;
    }

    public void interactInventoryItems(final int[] ids) {
        for (Item item : Inventory.getAll(ids)
                .stream()
                .filter(i -> i.hasAction(stringConstants[8], stringConstants[9], stringConstants[10]))
                .collect(Collectors.toList())) {
            item.interact(stringConstants[0], stringConstants[1], stringConstants[2]);
        }
    }

    public void submitInteraction(int[] preIds, MenuEntry entry) {
        executor.submit(() -> {
            Client client = Static.getClient();

            interactInventoryItems(preIds);
            if (specToggled) {
                specToggled = intConstants[1] != 0;
                if (!Combat.isSpecEnabled()) {
                    Combat.toggleSpec();
                }
            }

            int actionId = entry.getType().getId();
            if (this.pendingSpell != null) {
                Magic.selectSpell(pendingSpell);
                actionId = MenuAction.WIDGET_TARGET_ON_NPC.getId();
                pendingSpell = null;
            }

            int npcIndex = (targetIndex != intConstants[12]) ? targetIndex : entry.getIdentifier();

            // Actions outside the NPC option range are sent as the second NPC option, unless a spell is being cast
            if (actionId < intConstants[10] || actionId > intConstants[13]) {
                if (actionId != MenuAction.WIDGET_TARGET_ON_NPC.getId()) {
                    actionId = MenuAction.NPC_SECOND_OPTION.getId();
                }
            }

            client.interact(npcIndex, actionId, entry.getParam0(), entry.getParam1());
            targetIndex = intConstants[12];
        });
    }

    public int[] getEquipmentIds(
            ConfigStorageBox<EquipmentSetup> specSetup,
            ConfigStorageBox<EquipmentSetup> primarySetup,
            int requiredSpec
    ) {
        EquipmentSetup specifiedSetup = specSetup.selected(EquipmentSetup.class);

        if (isNull(specifiedSetup)) {
            return getEquipmentIdsOrEmpty(primarySetup);
        }

        // The required energy is halved while the varbit is set
        int requiredEnergy = (Vars.getBit(intConstants[4]) == intConstants[2])
                ? requiredSpec / intConstants[3]
                : requiredSpec;

        if (Combat.getSpecEnergy() >= requiredEnergy) {
            setSpecFlag();
            return specifiedSetup.getIds();
        }

        return getEquipmentIdsOrEmpty(primarySetup);
    }

    public int[] getEquipmentIdsOrEmpty(final ConfigStorageBox<EquipmentSetup> equipmentSetup) {
        EquipmentSetup equipmentSetupConfig = equipmentSetup.selected(EquipmentSetup.class);

        return equipmentSetupConfig != null ? equipmentSetupConfig.getIds() : new int[0];
    }

    @Subscribe
    public void onMenuOptionClicked(final MenuOptionClicked event) {
        Client client = Static.getClient();

        // Ignore clicks within one game cycle of the last handled click
        int currentGameCycle = client.getGameCycle();
        if (currentGameCycle - lastClickCycle <= intConstants[2]) {
            return;
        }

        lastClickCycle = currentGameCycle;

        if (event.getMenuOption().contains(stringConstants[4])) {
            if (SpellBook.getCurrent() == SpellBook.ANCIENT) {
                onMenuClickHook(event);
                return;
            }
        }

        if (!event.getMenuOption().contains(stringConstants[5])) {
            return;
        }

        for (Spell spell : SpellBook.Ancient.values()) {
            if (Magic.isSpellSelected(spell)) {
                return;
            }
        }

        if (Combat.isSpecEnabled()) {
            return;
        }

        String opponent = Text
                .removeTags(event.getMenuTarget())
                .replaceAll(stringConstants[6], stringConstants[7])
                .trim();
        int[] targets = resolveTargetIds(opponent);

        if (targets.length == intConstants[0] - intConstants[0]) {
            return;
        }

        event.setConsumed(intConstants[2] != 0);
        submitInteraction(targets, event.getMenuEntry());
    }

    public abstract int[] resolveTargetIds(String name);

    public void findNearestNpc(int id) {
        NPC npc = NPCs.getNearest(id);

        if (npc == null) {
            return;
        }

        this.targetIndex = npc.getIndex();
    }

    protected void onMenuClickHook(final MenuOptionClicked event) {}

    private int[] parseIds(final String rawIds) {
        return Stream.of(rawIds.split(stringConstants[3])).mapToInt(Integer::parseInt).toArray();
    }

    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[1];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int index = intConstants[1]; index < length; index++) {
            char ch = chars[index];
            decoded.append((char) (ch ^ keyChars[(keyIndex % keyChars.length)]));
            keyIndex++;
        }
        return String.valueOf(decoded);
    }

    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDesRaw(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initIntConstants() {
        intConstants = new int[15];
        intConstants[0] = 3;
        intConstants[1] = (0x83 ^ 0x92) & ~(0xF ^ 0x1E);
        intConstants[2] = 1;
        intConstants[3] = 2;
        intConstants[4] = ~0x44E0 & 0x7CF9;
        intConstants[5] = 6 ^ 2;
        intConstants[6] = 0x4C ^ 0x49;
        intConstants[7] = 97 + 56 - 126 + 102 ^ 51 + 56 - -16 + 12;
        intConstants[8] = 0x98 ^ 0x9F;
        intConstants[9] = (0x26 ^ 0x7D) ^ (0xE ^ 0x5D);
        intConstants[10] = 15 + 26 - -81 + 8 ^ 64 + 50 - 90 + 115;
        intConstants[11] = 0x56 ^ 0x68 ^ (0x18 ^ 0x2C);
        intConstants[12] = -1;
        intConstants[13] = 2 ^ 0x39 ^ (3 ^ 0x35);
        intConstants[14] = 0x3D ^ 0x36;
    }

    private static void initStringConstants() {
        stringConstants = new String[intConstants[14]];
        stringConstants[0] = xorDecode("", "");
        stringConstants[1] = decryptDes("", "");
        stringConstants[2] = decryptDesRaw("", "");
        stringConstants[3] = xorDecode("", "");
        stringConstants[4] = decryptDesRaw("", "");
        stringConstants[5] = decryptDes("", "");
        stringConstants[6] = decryptDes("", "");
        stringConstants[7] = decryptDesRaw("", "");
        stringConstants[8] = xorDecode("", "");
        stringConstants[9] = xorDecode("", "");
        stringConstants[10] = xorDecode("", "");
    }

    private static boolean isNull(Object value) {
        return value == null;
    }
}
