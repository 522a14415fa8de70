package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.Task;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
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

public abstract class AbstractSpecTask extends Task {
    protected final TOAConfig config;
    private final ExecutorService executor;

    private boolean restoreSpec;
    private Spell pendingSpell;
    private int npcIndex = -1;
    private int lastClickCycle;

    public AbstractSpecTask(TOAConfig config, ExecutorService executor) {
        this.config = config;
        this.executor = executor;
    }

    @Override
    public boolean run() {
        return false;
    }

    public abstract boolean isActive();

    public abstract int[] parseIds(String input);
    protected void onAncientClick(MenuOptionClicked clicked) {}

    public void findNearestNpc(int interactId) {
        NPC npc = NPCs.getNearest(interactId);
        if (npc != null) {
            npcIndex = npc.getIndex();
        }
    }

    public void armSpecRestore() {
        restoreSpec = true;
    }

    public int[] chooseIds(ConfigStorageBox<EquipmentSetup> setup, ConfigStorageBox<EquipmentSetup> fallback, int specCost) {
        EquipmentSetup selected = setup.selected(EquipmentSetup.class);
        if (selected == null) return getIds2(fallback);
        if (Vars.getBit(14361) == 1) specCost /= 2;
        if (Combat.getSpecEnergy() >= specCost) {
            armSpecRestore();
            return selected.getIds();
        }
        return getIds2(fallback);
    }

    public int[] getIds2(ConfigStorageBox<EquipmentSetup> setup) {
        EquipmentSetup selected = setup.selected(EquipmentSetup.class);
        return selected != null ? selected.getIds() : new int[0];
    }

    public void interactItems(int[] ids) {
        List<Item> items = Inventory.getAll(ids).stream().filter(item -> item.hasAction(stringConstants[intConstants[9]], stringConstants[intConstants[10]], stringConstants[intConstants[11]])).collect(Collectors.toList());
        for (Item item : items) item.interact(stringConstants[intConstants[1]], stringConstants[intConstants[2]], stringConstants[intConstants[3]]);
    }

    @Subscribe
    public void onMenuOptionClicked(MenuOptionClicked clicked) {
        int cycle = Static.getClient().getGameCycle();
        if (cycle - lastClickCycle <= 1) return;
        lastClickCycle = cycle;
        String option = clicked.getMenuOption();
        if (option.contains(stringConstants[intConstants[5]]) && SpellBook.getCurrent() == SpellBook.ANCIENT) {
            onAncientClick(clicked);
            return;
        }
        if (!option.contains(stringConstants[intConstants[6]])) return;
        for (SpellBook.Ancient spell : SpellBook.Ancient.values())
            if (Magic.isSpellSelected(spell)) return;
        if (Combat.isSpecEnabled()) return;
        String target = Text.removeTags(clicked.getMenuTarget()).replaceAll(stringConstants[intConstants[7]], stringConstants[intConstants[8]]).trim();
        int[] ids = parseIds(target);
        if (ids.length == 0) return;
        clicked.setConsumed(true);
        submitInteract(ids, clicked.getMenuEntry());
    }

    public void submitInteract(int[] ids, MenuEntry entry) {
        executor.submit(() -> {
            Client client = Static.getClient();
            interactItems(ids);
            if (restoreSpec) {
                restoreSpec = false;
                if (!Combat.isSpecEnabled()) Combat.toggleSpec();
            }
            int action = entry.getType().getId();
            if (pendingSpell != null) {
                Magic.selectSpell(pendingSpell);
                action = MenuAction.WIDGET_TARGET_ON_NPC.getId();
                pendingSpell = null;
            }
            int identifier = npcIndex != -1 ? npcIndex : entry.getIdentifier();
            // Actions outside 9..13 (other than a spell cast) become the NPC's second option
            if (action < 9 || action > 13)
                if (action != MenuAction.WIDGET_TARGET_ON_NPC.getId())
                    action = MenuAction.NPC_SECOND_OPTION.getId();
            client.interact(identifier, action, entry.getParam0(), entry.getParam1());
            npcIndex = -1;
        });
    }

    public void setPendingSpell(Spell spell) {
        pendingSpell = spell;
    }

    private int[] splitIds(String input) {
        return Stream.of(input.split(stringConstants[intConstants[0]])).mapToInt(Integer::parseInt).toArray();
    }

    private static int[] intConstants;
    private static String[] stringConstants;

    static {
        initIntConstants();
        initStringConstants();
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

    private static void initStringConstants() {
        stringConstants = new String[intConstants[14]];
        stringConstants[intConstants[1]] = decryptCipher("", "");
        stringConstants[intConstants[2]] = xorDecode("", "");
        stringConstants[intConstants[3]] = decryptDes("", "");
        stringConstants[intConstants[0]] = xorDecode("", "");
        stringConstants[intConstants[5]] = xorDecode("", "");
        stringConstants[intConstants[6]] = decryptCipher("", "");
        stringConstants[intConstants[7]] = xorDecode("", "");
        stringConstants[intConstants[8]] = decryptCipher("", "");
        stringConstants[intConstants[9]] = decryptCipher("", "");
        stringConstants[intConstants[10]] = xorDecode("", "");
        stringConstants[intConstants[11]] = xorDecode("", "");
    }

    private static String decryptDes(String string, String string2) {
        String string3 = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), intConstants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], secretKeySpec);
            string3 = new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return string3;
    }

    private static String decryptCipher(String string, String string2) {
        String string3 = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], secretKeySpec);
            string3 = new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return string3;
    }

    private static String xorDecode(String string, String string2) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] cArray = string2.toCharArray();
        int n = intConstants[1];
        char[] cArray2 = string.toCharArray();
        int n2 = cArray2.length;
        int n3 = intConstants[1];
        while (isLessThan(n3, n2)) {
            char c = cArray2[n3];
            stringBuilder.append((char) (c ^ cArray[n % cArray.length]));
            n++;
            n3++;
        }
        return String.valueOf(stringBuilder);
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }
}
