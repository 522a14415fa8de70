package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.api.Skill;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.game.Skills;
import net.unethicalite.api.game.Vars;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Smelling salts", priority = 100)
public class SmellingSaltsTask extends ToaBaseTask {

    private static int[] constants;
      private static String[] decodedStrings;


    static { initConstants();  initStrings();  }

    @Inject
    protected SmellingSaltsTask(Client client) {
        super(client);
    }

    public boolean run() {
        if (isZero(clearRoutesOutsideInstance() ? 1 : 0)) {
            return constants[0] != 0;
        }

        Item smellingSalts = Inventory.getFirst(item -> isNonZero(item.getName().contains(decodedStrings[constants[5]]) ? 1 : 0) && isNonZero(item.getName().contains(decodedStrings[constants[6]]) ? 1 : 0));
        if (isNull(smellingSalts)) {
            smellingSalts = Inventory.getFirst(item -> item.getName().contains(decodedStrings[constants[4]]));
            if (isNull(smellingSalts)) {
                return constants[0] != 0;
            }
        }

        if (isNonZero(smellingSalts.getName().contains(decodedStrings[constants[0]]) ? 1 : 0) && isLessThan(lootTracker.getItemCounts().getOrDefault(ItemId.SMELLING_SALTS, constants[0]), constants[1]) && isZero(isInLobbyRegion() ? 1 : 0) && isZero(config.dehydration() ? 1 : 0)) {
            return constants[0] != 0;
        }

        if (isNull(Players.getLocal().getInteracting())) {
            return constants[0] != 0;
        }

        if (isPositive(Vars.getBit(constants[2]))) {
            return constants[0] != 0;
        }

        // Strength is still boosted above the threshold
        if (isGreaterThan(Skills.getBoostedLevel(Skill.STRENGTH) - Skills.getLevel(Skill.STRENGTH), constants[3]) && (!isNonZero(isInLobbyRegion() ? 1 : 0) || isZero(config.dehydration() ? 1 : 0))) {
            return constants[0] != 0;
        }

        smellingSalts.interact(decodedStrings[constants[1]]);

        return constants[1] != 0;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    private static boolean isPositive(int i) {
        return i > 0;
    }

    private static boolean isNonZero(int i) {
        return i != 0;
    }

    private static boolean isLessThan(int value, int limit) {
        return value < limit;
    }

    private static boolean isZero(int i) {
        return i == 0;
    }

    private static boolean isGreaterThan(int value, int limit) {
        return value > limit;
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
            cipher.init(constants[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String str, String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initStrings() {
        decodedStrings = new String[constants[7]];
decodedStrings[constants[0]] = decryptWithDigestKey("", "");
decodedStrings[constants[1]] = decryptDes("", "");
decodedStrings[constants[4]] = xorDecode("", "");
decodedStrings[constants[5]] = decryptWithDigestKey("", "");
decodedStrings[constants[6]] = decryptWithDigestKey("", "");
    }

    private static void initConstants() {
        constants = new int[9];
constants[0] = (0x6A ^ 0x42 ^ (0x48 ^ 0x4C)) & (120 + 102 - 131 + 66 ^ 46 + 70 - 81 + 142 ^ -" ".length());
constants[1] = " ".length();
constants[2] = ~0x367 & 0x3B6F;
constants[3] = 0x2B ^ 0x3F;
constants[4] = "   ".length() - 1;
constants[5] = "   ".length() + 0;
constants[6] = 0xC5 ^ 0xC1;
constants[7] = 0x6E ^ 0x18 ^ (0xF0 ^ 0x83);
constants[8] = 0x27 ^ 0x2F;
    }
}
