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
 * claims supplies from a nearby NPC inside the raid
 * frees inventory space when it is full and picks an option in the supplies interface
 */

@TaskDesc(name = "Claiming supplies", priority = 50, blocking = true)
public class ClaimSupplies extends ToaTask {

    @Inject
    protected ToaGearSwapper gearChecker;

    // region model fields
    
    private final RoomNavigator bank;
    private final ItemCounter tracker;
    private boolean done = false;       

    // endregion

    // region constants

    private static final int GRP_CHESTREWARD = 777;         // widget group of the supplies interface
    
    private static final int[] WDGT_IDS = {6, 9, 12};    // child ids of the options in the supplies interface
    
    // endregion

    @Inject
    protected ClaimSupplies(Client client, RoomNavigator bank, ItemCounter tracker)
    {
        super(client);
        this.bank = bank;
        this.tracker = tracker;
    }

    @Inject
    protected TOAConfig config;

    /**
     * checks the raid region, the nearby NPC, inventory space and the supplies interface
     * and performs the next step of claiming supplies
     *
     * @return true if an action was taken, false otherwise
     */
    @Override
    public boolean run()
    {
        if (!isInRaidRegion())
        {
            done = false;
            return false;
        }
       
        NPC npc = NPCs.getNearest(strings[constants[0]]); 
        if ((npc == null) || done)
        {
            return false;
        }

        if (Inventory.isFull())
        {
            if (

                gearChecker.swapToIds(
                    gearChecker.getSelectedIds(config.meleeGearAkkha())
                )
            )
            {
                return true;
            }
            Item unnecessaryItem = Inventory.getFirst(g -> g.hasAction(action -> strings[constants[5]].equals(action)));
            if (unnecessaryItem != null)
            {
                unnecessaryItem.interact(strings[constants[1]]);
            }
            else
            {
                interactCheapestItem();
            }
            
            return true;
        }


        boolean hasAdrenaline = tracker.getItemCounts().containsKey(ItemGroup.LIQUID_ADRENALINE) || Inventory.contains(f -> ItemGroup.LIQUID_ADRENALINE.matches(f.getId()));
        boolean takePrayer = hasAdrenaline;
        if (config.dehydration())
        {
            takePrayer = false;
        }

        if (Widgets.isVisible(Widgets.get(GRP_CHESTREWARD, WDGT_IDS[0])))
        {
            int selectedOption = takePrayer ? WDGT_IDS[0] : WDGT_IDS[2];
            Widgets.get(GRP_CHESTREWARD, selectedOption).interact(strings[constants[3]]);
            tracker.countItems(Widgets.get(GRP_CHESTREWARD, selectedOption - 2));
            done = true;
            return true;
        }
        else
        {
            npc.interact(strings[constants[4]]);
        }
        return true;
    }

    private static int[] constants;

    private static String[] strings;

    static {
       initConstants();
       initStrings();
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static void initStrings() {
        strings = new String[constants[9]];
        strings[constants[0]] = decryptDes("", "");
        strings[constants[1]] = xorDecode("", "");
        strings[constants[3]] = xorDecode("", "");
        strings[constants[4]] = decryptDes("", "");
        strings[constants[5]] = decryptWithKey("", "");
    }

    private static boolean isLessThan(int a, int b) {
        return a < b;
    }

    private static boolean isZero(int value) {
        return value == 0;
    }

    private static void initConstants() {
        constants = new int[11];
        constants[0] = ((0x84 ^ 0xEE) ^ (0x72 ^ 0x13)) & (86 + 138 - 134 + 49 ^ 69 + 1 - 63 + 121 ^ -1);
        constants[1] = 0x66 ^ 0x66 ^ 1;
        constants[2] = 0x36f & ~0x66;
        constants[3] = 2;
        constants[4] = 1 + 2;
        constants[5] = 4;
        constants[6] = 6;
        constants[7] = 9;
        constants[8] = 12;
        constants[9] = 5;
        constants[10] = 8;
}

private static String decryptDes(String str, String str2) {
    try {
        SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(str2.getBytes(StandardCharsets.UTF_8)), constants[10]), "DES");

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(constants[3], key);
        
        return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
        e.printStackTrace();
    }
    return null;
}

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    private static String decryptWithKey(String str, String str2) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(str2.getBytes(StandardCharsets.UTF_8)), "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[3], key);

            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String xorDecode(String str,String str2){str=new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
      StringBuilder result=new StringBuilder();char[] keys=str2.toCharArray();int indices=constants[0];char[] targets=str.toCharArray();int length=targets.length;int position=constants[0];while(isLessThan(position,length)){char current=targets[position];result.append((char)(current^keys[indices%keys.length]));indices++;position++;}
      return String.valueOf(result);}

    private static boolean isNonZero(int value) {
        return value != 0;
    }
}
