package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.widgets.Widget;
import net.runelite.api.events.ChatMessage;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.items.Bank;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.magic.RunePouch;
import net.unethicalite.api.widgets.Dialog;
import net.unethicalite.api.widgets.Widgets;

@TaskDesc(name = "Claiming Death Items", priority = 100, blocking = true, register = true)
public class ClaimDeathItemsTask extends ScriptTask
{
    private final TaskContext itemHelper;
    private static String[] STRINGS;
    private static final int objectId;
    static
    {
        initStrings();
        objectId = 46078;
    }

    private boolean claimPending;

    @Inject
    protected ClaimDeathItemsTask(Client client, TOAConfig config, TaskContext itemHelper)
    {
        super(client, config);
        this.itemHelper = itemHelper;
    }

    @Subscribe
    public void onChatMessage(ChatMessage message)
    {
        if (message.getMessage().contains(STRINGS[13]))
        {
            claimPending = true;
        }
    }

    private void useRuneOnItem()
    {
        if (!RunePouch.hasPouch())
        {
            return;
        }

        if (!Inventory.contains(x -> x.getName().toLowerCase().endsWith(STRINGS[16])))
        {
            return;
        }

        var item = Inventory.getFirst(x -> x.getName().toLowerCase().contains(STRINGS[15]));
        var empty = Inventory.contains(STRINGS[12]) ? 4 : 3;
        for (int i = 0; i < empty; i++)
        {
            if (RunePouch.RuneSlot.values()[i].getQuantity() > 0)
            {
                continue;
            }

            var rune = Inventory.getFirst(x -> x.getName().toLowerCase().endsWith(STRINGS[14]));
            if (rune == null)
            {
                return;
            }

            rune.useOn(item);
            return;
        }
    }

    @Override
    public boolean execute()
    {
        if (!claimPending)
        {
            return false;
        }

        if (Bank.isPinWindowOpen())
        {
            Log.info(STRINGS[0]);
            return true;
        }

        if (Dialog.canContinue())
        {
            claimPending = false;
            return false;
        }

        if (Dialog.isViewingOptions())
        {
            Dialog.chooseOption(2);
            return true;
        }

        if (Inventory.isFull())
        {
            ConfigStorageBox set = config.kephriMelee();
            var ids = itemHelper.getSetupIds(set);
            if (Inventory.contains(ids))
            {
                Log.info(STRINGS[1]);
                itemHelper.equipItems(ids);
            }
            else
            {
                Log.info(STRINGS[2]);
                useRuneOnItem();
            }

            return true;
        }

        var deathWindow = Widgets.get(602, 3);
        if (!Widgets.isVisible(deathWindow))
        {
            Log.info(STRINGS[3]);
            var obj = TileObjects.getNearest(objectId);
            if (obj == null)
            {
                return false;
            }

            obj.interact(STRINGS[4]);
            return true;
        }

        // Items are still shown in the window: try the claim button
        Widget[] children = deathWindow.getChildren();
        if (children != null && children.length > 0 && anyWidgetVisible(children))
        {
            var claimBtn = Widgets.get(602, 6);
            if (Widgets.isVisible(claimBtn) && claimBtn.hasAction(STRINGS[6]))
            {
                Log.info(STRINGS[7]);
                claimBtn.interact(STRINGS[8]);
                return true;
            }

            if (Widgets.isVisible(claimBtn) && claimBtn.hasAction(STRINGS[9]))
            {
                Log.info(STRINGS[10]);
                claimBtn.interact(STRINGS[11]);
                return true;
            }

            return false;
        }

        Log.info(STRINGS[5]);
        claimPending = false;

        return true;
    }

    private boolean anyWidgetVisible(Widget[] widgets)
    {
        for (Widget w : widgets)
        {
            if (Widgets.isVisible(w))
            {
                return true;
            }
        }

        return false;
    }

    private static void initStrings()
    {
        STRINGS = new String[17];
        STRINGS[0] = decodeXor("", "");
        STRINGS[1] = decryptDes("", "");
        STRINGS[2] = decryptDes("", "");
        STRINGS[3] = decryptDes("", "");
        STRINGS[4] = decryptCipher("", "");
        STRINGS[5] = decryptDes("", "");
        STRINGS[6] = decodeXor("", "");
        STRINGS[7] = decryptCipher("", "");
        STRINGS[8] = decryptCipher("", "");
        STRINGS[9] = decodeXor("", "");
        STRINGS[10] = decryptDes("", "");
        STRINGS[11] = decodeXor("", "");
        STRINGS[12] = decodeXor("", "");
        STRINGS[13] = decryptCipher("", "");
        STRINGS[14] = decryptDes("", "");
        STRINGS[15] = decryptCipher("", "");
        STRINGS[16] = decryptDes("", "");
    }

    // Base64-decodes the text, then XORs it with the repeating key
    private static String decodeXor(String encoded, String key)
    {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray())
        {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }

        return String.valueOf(builder);
    }

    // DES-decrypts Base64 text with a key derived from the hashed password
    private static String decryptDes(String encoded, String password)
    {
        try
        {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // Decrypts Base64 text with a key made from the hashed password
    private static String decryptCipher(String encoded, String password)
    {
        try
        {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
