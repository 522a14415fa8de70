package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Curing Poison/Venom")
public class CurePoisonTask extends ToaBaseTask {

    private final SquireRennoVel rennoVel;
   private static int[] constants;
      private static String[] decodedStrings;
    private final TaskContext taskContext;

     static { initConstants();  initStrings();  }

    @Inject
    protected CurePoisonTask(Client client, SquireRennoVel rennoVel, TaskContext taskContext) {
        super(client);
        this.rennoVel = rennoVel;
        this.taskContext = taskContext;
    }

    public boolean run() {
        final boolean inBossInstance = rennoVel.isFlagged();
        if (isZero(inBossInstance ? 1 : 0) && !isZero(clearRoutesOutsideInstance() ? 1 : 0)) {
            if (isZero(Combat.isPoisoned() ? 1 : 0) && isZero(Combat.isVenomed() ? 1 : 0)) {
                return constants[0] != 0;
            }

            // Skip while standing on a matching object
            if (isNonZero(TileObjects.getAll(object -> !isZero(object.getName().toLowerCase().contains(decodedStrings[constants[4]]) ? 1 : 0) || isNonZero(object.getName().toLowerCase().contains(decodedStrings[constants[5]]) ? 1 : 0)).stream().anyMatch(object -> object.getWorldLocation().equals(Players.getLocal().getWorldLocation())) ? 1 : 0)) {
                return constants[0] != 0;
            }

            final Item primaryPotion = Inventory.getFirst(item -> !isZero(item.getName().contains(decodedStrings[constants[1]]) ? 1 : 0) || !isZero(item.getName().contains(decodedStrings[constants[2]]) ? 1 : 0) || isNonZero(item.getName().contains(decodedStrings[constants[3]]) ? 1 : 0));
            if (!isNull(primaryPotion)) {
                primaryPotion.interact(decodedStrings[constants[0]]);
                return constants[0] != 0;
            }
        }

        return constants[0] != 0;
    }

    private static boolean isLessThan(int value, int limit) {
        return value < limit;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    private static boolean isNonZero(int i) {
        return i != 0;
    }

    private static boolean isZero(int i) {
        return i == 0;
    }

    private static String xorDecode(String str, String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder stringBuilder = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyCount = constants[0];
        for (char c : str.toCharArray()) {
            stringBuilder.append((char) (c ^ keyChars[keyCount++ % keyChars.length]));
        }
        return stringBuilder.toString();
    }

    private static String decryptWithDigestKey(String str, String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String str, String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initStrings() {
         decodedStrings = new String[constants[6]];
decodedStrings[constants[0]] = decryptWithDigestKey("", "");
decodedStrings[constants[1]] = decryptWithDigestKey("", "");
decodedStrings[constants[2]] = decryptDes("", "");
decodedStrings[constants[3]] = decryptWithDigestKey("", "");
decodedStrings[constants[4]] = xorDecode("", "");
decodedStrings[constants[5]] = decryptDes("", "");
     }

    private static void initConstants() {
         constants = new int[8];
constants[0] = (0x50 ^ 0x30) & ~(0x10 ^ 0x70);
constants[1] = " ".length();
constants[2] = "  ".length();
constants[3] = "   ".length();
constants[4] = 0x4F ^ 0x4B;
constants[5] = 0x5B ^ 0x5E;
constants[6] = "  ".length() ^ 0x7E ^ 0x7A;
constants[7] = 0x9A ^ 0x92;
     }
}
