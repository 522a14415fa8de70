package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(
        name = "Dodging volatile baboon",
        priority = 100,
        blocking = true
)
public class DodgeBaboonTask extends AbstractObjectTask {
    @Override
    public boolean handleFallback() {
        NPC volatileBaboon = NPCs.getNearest(strings[constants[1]]);

        if (isNull(volatileBaboon)) {
            return false;
        }

        if (isEqual(volatileBaboon.getAnimation(), constants[2])) {
            return false;
        }

        WorldPoint local = Players.getLocal().getWorldLocation();

        if (isGreaterThan(local.distanceTo(volatileBaboon), constants[3])) {
            return false;
        }

        // Closest free, walkable tile that is not within range of an animating baboon
        WorldPoint bestDodge = local
                .toWorldArea()
                .offset(constants[4])
                .toWorldPointList()
                .stream()
                .filter(point -> NPCs
                        .getAll(strings[constants[5]])
                        .stream()
                        .filter(other -> isNotEqual(other.getAnimation(), constants[2]))
                        .noneMatch(baboon -> isLessThanOrEqual(
                                baboon.getWorldLocation().distanceTo(point),
                                constants[5]
                        ))
                )
                .filter(point -> isZero(hasObjectAt(point) ? 1 : 0))
                .filter(Reachable::isWalkable)
                .min(Comparator.comparingInt(point1 -> point1.distanceTo(local)))
                .orElse(null);

        if (isNull(bestDodge)) {
            Log.info(strings[constants[0]]);
            return false;
        }

        walkTo(bestDodge);

        return true;
    }

    @Inject
    protected DodgeBaboonTask(Client client, TaskContext context, TOAConfig config) {
        super(client, context, config);
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getEquipmentSetup() {
        return EquipmentSetups.meleeGearAkkha();
    }

    private static int[] constants;
    private static String[] strings;

    static {
        initConstants();
        initStrings();
    }

    private static void initConstants() {
        constants = new int[7];
        constants[0] = 1;
        constants[1] = 0;
        constants[2] = -1;
        constants[3] = 3;
        constants[4] = 5;
        constants[5] = 2;
        constants[6] = 8;
    }

    // Decrypts a Base64 string with a key derived from the digest of the given key text
    private static String decryptHashedKey(String encoded, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[5], secretKey);
            String str = new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isNotEqual(int left, int right) {
        return left != right;
    }

    private static void initStrings() {
        strings = new String[constants[3]];
        strings[constants[1]] = decryptHashedKey("", "");
        strings[constants[0]] = decryptDes("", "");
        strings[constants[5]] = xorDecode("", "");
    }

    // Base64-decodes the text and XORs it with the repeating key
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[1];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = constants[1];
        while (isLessThan(index, length)) {
            char c = chars[index];
            builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex += 1;
            index += 1;
        }
        return String.valueOf(builder);
    }

    // Decrypts a Base64 string with DES, keyed by the first bytes of the key text's digest
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec secureKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[5], secureKey);
            String decryptedValue = new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decryptedValue;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isLessThan(int left, int right) {
        return left < right;
    }

    private static boolean isEqual(int left, int right) {
        return left == right;
    }

    private static boolean isNull(Object value) {
        return value == null;
    }

    private static boolean isZero(int value) {
        return value == 0;
    }

    private static boolean isLessThanOrEqual(int left, int right) {
        return left <= right;
    }

    private static boolean isGreaterThan(int left, int right) {
        return left > right;
    }
}
