/*
 * Runs one step of moving through a region's pathways. Outside map region 14160 it returns false
 * at once. Inside, it checks the four configured rooms in order, interacts with the first one
 * whose object is nearby and returns true, and hands each room it passed over to the tracker. If
 * no room object is near, it falls back to a named object with a second action, and returns false
 * only when that object is absent too. Its action strings are decoded once in the static
 * initializer, so they are ready before any call to run.
 */
package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.TileObject;
import net.unethicalite.api.entities.TileObjects;

@TaskDesc(name = "Entering next path", priority = 20, blocking = true)
public class EnterPathTask extends BaseTOATask {
    private static String[] actions2;
    private static int[] constants;

    static {
        initConstants();
        initActions();
    }
    private static final int DEFAULT_FLAG = constants[0];
    private final TargetTracker roomTracker;
    private final TOAConfig config4;

    @Override
    public boolean run() {
        if (isZero2(hasMapRegion(DEFAULT_FLAG) ? 1 : 0)) {
            return constants[1] != 0;
        }

        // The order here is the search order: when several pathway objects are near, the earlier
        // configured room wins.
        Room[] targetRooms = new Room[]{
                config4.firstRoom(),
                config4.secondRoom(),
                config4.thirdRoom(),
                config4.fourthRoom(),
        };

        for (Room room : targetRooms) {
            TileObject pathwayTile = TileObjects.getNearest(room.getObjectId());
            if (!isNull6(pathwayTile)) {
                pathwayTile.interact(actions2[constants[1]]);
                return constants[3] != 0;
            }
            // This line is reached only when the room's object was not found, so each skipped room
            // is tracked before the next room is tried.
            roomTracker.track(room);
        }

        TileObject nearestObject = TileObjects.getNearest(actions2[constants[3]]);
        if (isNotNull4(nearestObject)) {
            nearestObject.interact(actions2[constants[4]]);
            return constants[3] != 0;
        }

        return constants[1] != 0;
    }

    private static boolean isNull6(Object object) {
        return object == null;
    }

    @Inject
    protected EnterPathTask(Client client, TargetTracker roomTracker, TOAConfig config4) {
        super(client);
        this.roomTracker = roomTracker;
        this.config4 = config4;
    }

    private static void initConstants() {
        constants = new int[6];
        constants[0] = 14160;
        constants[1] = 0;
        constants[2] = 0x4D ^ 0x65 ^ (0x92 ^ 0xBE);
        constants[3] = ((1 ^ 0) | (1 ^ 0));
        constants[4] = 2;
        constants[5] = ((3 ^ 0));
    }

    private static String decryptBlowfish(String input, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] hash = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(hash, "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            // Mode 2 is Cipher.DECRYPT_MODE. Any failure prints the stack trace and leaves null in
            // that action slot.
            cipher.init(constants[4], keySpec);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private static boolean isNotNull4(Object object) {
        return object != null;
    }
    private static boolean isZero2(int value){
        return value == 0;
    }

    private static void initActions() {
        actions2 = new String[constants[5]];
        actions2[constants[1]] = decryptBlowfish("", "");
        actions2[constants[3]] = decryptBlowfish("", "");
        actions2[constants[4]] = decryptBlowfish("", "vtagr");
    }
}
