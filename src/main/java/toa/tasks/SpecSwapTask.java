package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.Task;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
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

public abstract class SpecSwapTask extends Task {
	private boolean specToggled;
	private int lastGameCycle;
	private Spell pendingSpell;
	private final ExecutorService executor;
	protected final TOAConfig config;
	private int targetNpcIndex = -1;
	private static String[] stringTable;
	private static int[] intConstants;

	public SpecSwapTask(final TOAConfig config, final ExecutorService executor) {
		this.config = config;
		this.executor = executor;
	}
	
	public abstract boolean isReady();

    /**
     * Method to override that will respond to clicks while on the ancient spellbook
     */
    protected void onAncientSpellClicked(final MenuOptionClicked clicked) {
    }

    @Subscribe
    public void onMenuOptionClicked(final MenuOptionClicked clicked) {
        // Skip clicks that arrive within one game cycle of the last handled one
        final int gameCycle = Static.getClient().getGameCycle();
        if ((gameCycle - this.lastGameCycle) <= 1) {
            return;
        }
        this.lastGameCycle = gameCycle;
        if ((clicked.getMenuOption().contains(stringTable[4]) ? 1 : 0) != 0 && SpellBook.getCurrent() == SpellBook.ANCIENT) {
            this.onAncientSpellClicked(clicked);
            return;
        }
        if ((clicked.getMenuOption().contains(stringTable[5]) ? 1 : 0) == 0) {
            return;
        }
        final SpellBook.Ancient[] values = SpellBook.Ancient.values();
        final int length = values.length;
        int i = (0x2 ^ 0x2) & (0x20 ^ 0x38 ^ (0x1f ^ 0x14));
        while (i < length) {
            if ((Magic.isSpellSelected(values[i]) ? 1 : 0) != 0) {
                return;
            }
            ++i;
        }
        if ((Combat.isSpecEnabled() ? 1 : 0) != 0) {
            return;
        }
        final int[] ids = this.parseIds(Text.removeTags(clicked.getMenuTarget()).replaceAll(stringTable[6], stringTable[7]).trim());
        if (ids.length == 0) {
            return;
        }
        clicked.setConsumed((0x8E ^ 0xC7 ^ (0x91 ^ 0xC6)) != 0);
        this.interactWithEntry(ids, clicked.getMenuEntry());
    }

    public void interactWithEntry(final int[] ids, final MenuEntry menuEntry) {
        this.executor.submit(() -> {
            final Client client = Static.getClient();
            this.useItemsFromInventory(ids);
            if (this.specToggled) {
                this.specToggled = false;
                if (!Combat.isSpecEnabled()) {
                    Combat.toggleSpec();
                }
            }
            int actionId = menuEntry.getType().getId();
            if (this.pendingSpell != null) {
                final Spell pendingSpell = this.pendingSpell;
                Magic.selectSpell(pendingSpell);
                actionId = MenuAction.WIDGET_TARGET_ON_NPC.getId();
                this.pendingSpell = null;
            }
            final int npcIndex;
            if (this.targetNpcIndex != -1) {
                npcIndex = this.targetNpcIndex;
            }
            else {
                npcIndex = menuEntry.getIdentifier();
            }
            // Anything other than an NPC option (ids 9 to 13) or a spell on an NPC becomes the second NPC option
            if ((actionId < 9 || actionId > 13) && actionId != MenuAction.WIDGET_TARGET_ON_NPC.getId()) {
                actionId = MenuAction.NPC_SECOND_OPTION.getId();
            }
            client.interact(npcIndex, actionId, menuEntry.getParam0(), menuEntry.getParam1());
            this.targetNpcIndex = -" ".length();
        });
    }

    public boolean run() {
        return false;
    }

    public void findNearestNpc(final int npcId) {
        final NPC nearest = NPCs.getNearest(npcId);
        if (nearest == null) {
            return;
        }
        this.targetNpcIndex = nearest.getIndex();
    }

    public void enableSpecToggle() {
        this.specToggled = (((0x63 ^ 0x3A) & ~(0x72 ^ 0x58)) != 0x0);
    }

    public abstract int[] parseIds(final String menuTarget);
    
    public int[] getEquipmentIds(final ConfigStorageBox<EquipmentSetup> equipmentSetupConfigStorageBox) {
        final EquipmentSetup equipmentSetup = equipmentSetupConfigStorageBox.selected(EquipmentSetup.class);
        int[] ids;
        if (equipmentSetup != null) {
            ids = equipmentSetup.getIds();
        }
        else {
            ids = new int[0];
        }
        return ids;
    }
    
    public int[] getIdsForSpecEnergy(final ConfigStorageBox<EquipmentSetup> specSetupBox, final ConfigStorageBox<EquipmentSetup> equipmentSetupConfigStorageBox, final int specCost) {
        final EquipmentSetup equipmentSetup = specSetupBox.selected(EquipmentSetup.class);
        EquipmentSetup equipmentSetup2;
        if (equipmentSetup == null) {
            equipmentSetup2 = equipmentSetupConfigStorageBox.selected(EquipmentSetup.class);
        }
        else {
            int requiredEnergy = specCost;
            if (Vars.getBit(14361) == " ".length()) {
                requiredEnergy = specCost / "  ".length();
            }
            if (Combat.getSpecEnergy() >= requiredEnergy) {
                this.enableSpecToggle();
                return equipmentSetup.getIds();
            }
            equipmentSetup2 = equipmentSetupConfigStorageBox.selected(EquipmentSetup.class);
        }
        return (equipmentSetup2 != null) ? equipmentSetup2.getIds() : new int[0];
    }
    
    public void setPendingSpell(final Spell pendingSpell) {
        this.pendingSpell = pendingSpell;
    }
    
    public void useItemsFromInventory(final int[] ids) {
        final Iterator<Item> iterator = Inventory.getAll(ids).stream().filter(item -> item.hasAction(stringTable[8], stringTable[9], stringTable[10])).collect(Collectors.toList()).iterator();
        while (iterator.hasNext()) {
            iterator.next().interact(stringTable[0], stringTable[1], stringTable[2]);
        }
    }
    
    private int[] parseIntArray(final String input) {
        return Stream.of(input.split(stringTable[3])).mapToInt(Integer::parseInt).toArray();
    }

    private static void initIntConstants() {
        intConstants = new int[15];
        intConstants[0] = "   ".length();
        intConstants[1] = 0;
        intConstants[2] = " ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 14361;
        intConstants[5] = 4;
        intConstants[6] = 5;
        intConstants[7] = 6;
        intConstants[8] = 7;
        intConstants[9] = 8;
        intConstants[10] = 9;
        intConstants[11] = 10;
        intConstants[12] = -" ".length();
        intConstants[13] = 13;
        intConstants[14] = 11;
    }
    
    private static void initStringTable() {
        stringTable = new String[SpecSwapTask.intConstants[14]];
        stringTable[SpecSwapTask.intConstants[1]] = decryptDes("", "");
        stringTable[SpecSwapTask.intConstants[2]] = decryptDes("", "");
        stringTable[SpecSwapTask.intConstants[3]] = decryptDes("", "");
        stringTable[SpecSwapTask.intConstants[0]] = decryptDes("", "");
        stringTable[SpecSwapTask.intConstants[5]] = decryptAes("", "");
        stringTable[SpecSwapTask.intConstants[6]] = decryptAes("", "");
        stringTable[SpecSwapTask.intConstants[7]] = decryptAes("", "");
        stringTable[SpecSwapTask.intConstants[8]] = decryptAes("", "");
        stringTable[SpecSwapTask.intConstants[9]] = xorDecryption("", "");
        stringTable[SpecSwapTask.intConstants[10]] = decryptAes("", "");
        stringTable[SpecSwapTask.intConstants[11]] = decryptDes("", "");
    }
    
    private static String xorDecryption(String encoded, final String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int n = SpecSwapTask.intConstants[1];
        final char[] chars = encoded.toCharArray();
        final int length = chars.length;
        int i = SpecSwapTask.intConstants[1];
        while (i < length) {
            sb.append((char)(chars[i] ^ keyChars[n % keyChars.length]));
            "".length();
            ++n;
            ++i;
            "".length();
            if ("   ".length() <= 0) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    private static String decryptAes(final String encoded, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(SpecSwapTask.intConstants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(final String encoded, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), SpecSwapTask.intConstants[9]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(SpecSwapTask.intConstants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static {
        initIntConstants();
        initStringTable();
    }
}
