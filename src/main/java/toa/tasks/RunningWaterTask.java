package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.ChatMessageType;
import net.runelite.api.Client;
import net.runelite.api.Point;
import net.runelite.api.TileObject;
import net.runelite.api.events.ChatMessage;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileItems;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Running water", priority = 50, register = true)
public class RunningWaterTask extends GearSwapTask {
    private Point anchorPoint = new Point(40, 45);

    private static final int targetItemId = 45415;
    private static final int fillItemId = 45403;

    private static final int searchItemId = 9563;
    private int phase = 0;
    private static final String[] strings = new String[]{
            decryptDes("", ""),
            decodeXor("", ""),
            decryptDes("", ""),
            decryptWithDigestKey("", ""),
            decryptDes("", ""),
            decryptDes("", "")
    };

    private boolean waterNeeded;

    @Inject
    protected RunningWaterTask(Client client, PluginContext pluginContext, TOAConfig config) {
        super(client, pluginContext, config);
    }


    @Override
    public boolean execute() {
        // If we're missing the fill item
        if (!Inventory.contains(27295)) {
            phase = 0;

            // Get the fill item from somewhere in the room
            return takeNearestItem();
        }

        // First, walk to the "anchor" tile

        var anchorTile = toWorldPoint(anchorPoint);

        if (!anchorTile.equals(Players.getLocal().getWorldLocation()) && phase == 0) {
            Log.info(strings[0]);
            Movement.setDestination(anchorTile);
            return true;
        } else if (anchorTile.equals(Players.getLocal().getWorldLocation())) {
            phase = 1;
        }


        // Use the item on the water object until a game message sets the flag, then on the NPC
        if (!waterNeeded) {
            return useItemOnObject();
        } else {
            return useItemOnNpc();
        }
    }

    @Override
    @Subscribe
    public void onChatMessage(ChatMessage e) {
        if (e.getType() != ChatMessageType.GAMEMESSAGE) return;

        var msg = e.getMessage();
        if (msg.contains(strings[1])) {
            waterNeeded = true;
        } else if (msg.contains(strings[2])) {
            waterNeeded = false;
        }
    }

    private boolean useItemOnNpc() {
        var babu = NPCs.getNearest(NPC_ID);
        if (babu == null) return false;

        var jug = Inventory.getFirst(27295);
        if (jug == null) return false;

        jug.useOn(babu);
        return true;
    }

    private boolean takeNearestItem() {
        var water = findWaterObject();
        if (water == null) return false;

        if (Inventory.isFull()) {
            interactCheapestSupply();
            return true;
        }

        var item = TileItems.getNearest(27295);
        if (item != null) {
            item.interact(strings[3]);
            return true;
        }

        return false;
    }

    private boolean useItemOnObject() {
        var water = findWaterObject();
        if (water == null) return false;

        var jug = Inventory.getFirst(27295);
        if (jug == null) return false;

        jug.useOn(water);
        return true;
    }

    private TileObject findWaterObject() {
        return TileObjects.getNearest(obj -> obj.getName().equals(strings[4]) && obj.hasAction(strings[5]));
    }

    // Decrypts a Base64 DES string, keyed by the first 8 bytes of the key's digest
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 string and XORs it with the key characters in turn
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    // Decrypts a Base64 string with a key taken from the key's full digest
    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
