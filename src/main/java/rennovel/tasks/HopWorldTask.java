package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.GameState;
import net.runelite.api.World;
import net.runelite.client.plugins.squire.bankloadouts.BankLoadout;
import net.unethicalite.api.game.Game;
import net.unethicalite.api.game.Worlds;
import net.unethicalite.api.items.Bank;
import net.unethicalite.api.widgets.Widgets;

@TaskDesc(
        name = "Hopping to different world",
        priority = 1000,
        blocking = true,
        register = true
)
public class HopWorldTask extends ScriptTask {
    private static int[] intConstants;
    private static String[] stringConstants;
    private World lastWorld;

    @Override
    public boolean execute() {
        if (isNonZero((this.config.disableHopping()) ? 1 : 0)) {
            return intConstants[0] != 0;
        }
        if (isNotSame(Game.getState(), GameState.LOGGED_IN)) {
            return intConstants[0] != 0;
        }
        if (isNonZero((Widgets.isVisible(Widgets.get(intConstants[1], intConstants[2]))) ? 1 : 0)) {
            return intConstants[0] != 0;
        }
        if (isNonZero((Widgets.isVisible(ClientAccess.getWidget(intConstants[3]))) ? 1 : 0)) {
            return intConstants[0] != 0;
        }
        if (isNonZero((Bank.isOpen()) ? 1 : 0)) {
            return intConstants[0] != 0;
        }
        if (isZero((((BankLoadout)this.config.loadout().selected(BankLoadout.class)).needsToBank()) ? 1 : 0)) {
            this.lastWorld = Worlds.getCurrentWorld();
            return intConstants[0] != 0;
        }
        Log.info(stringConstants[intConstants[0]]);
        World currentWorld = Worlds.getCurrentWorld();
        if (isNull(currentWorld)) {
            Log.info(stringConstants[intConstants[4]]);
            return intConstants[4] != 0;
        }
        if (isNonNull(this.lastWorld) && isNotEqual(currentWorld.getId(), this.lastWorld.getId())) {
            Log.info(stringConstants[intConstants[5]]);
            return intConstants[0] != 0;
        }
        World world = pickWorld(currentWorld);
        if (isNull(world)) {
            Log.info(stringConstants[intConstants[2]]);
            return intConstants[4] != 0;
        }
        if (isZero((Worlds.isHopperOpen()) ? 1 : 0)) {
            Log.info(stringConstants[intConstants[6]]);
            Worlds.openHopper();
            return intConstants[4] != 0;
        }
        sleep(intConstants[7]);
        this.lastWorld = currentWorld;
        Worlds.hopTo(world);
        Log.info(stringConstants[intConstants[8]]);
        return intConstants[4] != 0;
    }

    private static boolean isNotSame(Object first, Object second) { return (first != second); }

    @Inject
    protected HopWorldTask(Client client, TOAConfig config) {
        super(client, config);
    }

    // Decodes the encrypted log messages and the world list separator
    private static void initStrings() {
        stringConstants = new String[intConstants[11]];
        stringConstants[intConstants[0]] = decryptDesUnkeyed("", "");
        stringConstants[intConstants[4]] = decryptDesKeyed("", "");
        stringConstants[intConstants[5]] = decryptDesKeyed("", "");
        stringConstants[intConstants[2]] = decryptDesUnkeyed("", "");
        stringConstants[intConstants[6]] = xorDecode("", "");
        stringConstants[intConstants[8]] = xorDecode("", "");
        stringConstants[intConstants[9]] = xorDecode("", "");
    }

    private static void initInts() {
        intConstants = new int[13];
        intConstants[0] = (0x92 ^ 0xBB ^ (0x48 ^ 0x65)) & (0xBE ^ 0xC3 ^ (0x58 ^ 0x21) ^ " ".length() ^ 0xFFFFFFFF);
        intConstants[1] = ~0x3905 & 0x3b5f;
        intConstants[2] = "   ".length();
        intConstants[3] = ~0x7a8e & 0x3047ace;
        intConstants[4] = " ".length();
        intConstants[5] = "  ".length();
        intConstants[6] = 0xA5 ^ 0xA1;
        intConstants[7] = 0x9D ^ 0xBA ^ (0x36 ^ 0x39);
        intConstants[8] = 56 + 127 - 85 + 47 ^ 10 + 137 - 110 + 111;
        intConstants[9] = 130 + 69 - 174 + 128 ^ 53 + 43 - -5 + 58;
        intConstants[10] = ~0x7520 & 0x7778;
        intConstants[11] = 96 + 166 - 186 + 103 ^ 15 + 60 - -4 + 101;
        intConstants[12] = 50 + 63 - 68 + 117 ^ 118 + 37 - 107 + 122;
    }

    private static boolean isNotEqual(int first, int second) { return (first != second); }

    static {
        initInts();
        initStrings();
    }

    private static boolean isZero(int value) { return (value == 0); }

    // DES with a key taken from the first bytes of the hashed key string
    private static String decryptDesKeyed(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[12]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[5], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isNonZero(int value) { return (value != 0); }

    private static boolean isNull(Object value) { return (value == null); }

    // Base64-decodes the input and XORs it with the repeating key
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        char[] chars;
        int length = ((chars = encoded.toCharArray()).length);
        int index = intConstants[0];
        while (isLessThan(index, length)) {
            char ch = chars[index];
            decoded.append((char)(ch ^ keyChars[keyIndex % keyChars.length]));
            "".length();
            keyIndex++;
            index++;
            "".length();
            if ("  ".length() <= -" ".length())
                return null;
        }
        return String.valueOf(decoded);
    }

    // Decrypts with the cipher whose algorithm and digest names are stored encoded
    private static String decryptDesUnkeyed(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[5], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isNonNull(Object value) { return (value != null); }

    private static boolean isLessThan(int first, int second) { return (first < second); }

    // Picks a random world from the configured list, or else a similar world with ever looser filters
    private World pickWorld(World current) {
        String str = this.config.worldsHopping();
        if (isZero((str.isEmpty()) ? 1 : 0)) {
            final String[] split = str.split(stringConstants[intConstants[9]]);
            return Worlds.getRandom(candidate -> {
                int i;
                if (isNotEqual(candidate.getId(), current.getId()) && isNonZero((Stream.of(split).anyMatch(id -> String.valueOf(candidate.getId()).equals(id))) ? 1 : 0)) {
                    i = intConstants[4];
                    "".length();
                    if (((0x3d ^ 0x31) & ~(0x2b ^ 0x27)) >= "   ".length())
                        return ((0x47 ^ 0xa) & ~(0x89 ^ 0xc4) & 1) != 0;
                } else {
                    i = intConstants[0];
                }
                return (i & 0x1) != 0;
            });
        }
        World world;
        world = Worlds.getRandom(candidate -> {
            int i;
            if (isNotEqual(candidate.getId(), current.getId()) && isNonZero((candidate.isNormal()) ? 1 : 0) && isNonZero((candidate.isMembers()) ? 1 : 0) && isNonZero((Objects.equals(Integer.valueOf(candidate.getLocation()), Integer.valueOf(current.getLocation()))) ? 1 : 0) && isLessThan(candidate.getPlayerCount(), intConstants[10])) {
                i = intConstants[4];
                "".length();
                if (((6 ^ 9) & ~(0xbe ^ 0xb1)) != 0)
                    return ((0xa1 ^ 0x98) & ~(1 ^ 0x38) & 1) != 0;
            } else {
                i = intConstants[0];
            }
            return (i & 0x1) != 0;
        });
        if (isNull(world))
            world = Worlds.getRandom(candidate -> {
                int i;
                if (isNotEqual(candidate.getId(), current.getId()) && isNonZero((candidate.isNormal()) ? 1 : 0) && isNonZero((candidate.isMembers()) ? 1 : 0) && isNonZero((Objects.equals(Integer.valueOf(candidate.getLocation()), Integer.valueOf(current.getLocation()))) ? 1 : 0)) {
                    i = intConstants[4];
                    "".length();
                    if (" ".length() <= 0)
                        return ((0x61 ^ 0x7C) & (0xAA ^ 0x9A) & (0x4B ^ 0x68 ^ 0xFFFFFFFF) & (0x61 ^ 0x70 ^ 0xFFFFFFFF) & (0xAD ^ 0xBD ^ 0xFFFFFFFF)) != 0;
                } else {
                    i = intConstants[0];
                }
                return (i & 0x1) != 0;
            });
        if (isNull(world)) {
            world = Worlds.getRandom(candidate -> {
                int i;
                if (isNotEqual(candidate.getId(), current.getId()) && isNonZero((candidate.isNormal()) ? 1 : 0)) {
                    i = intConstants[4];
                    "".length();
                    if (-" ".length() > 0)
                        return ((0x2D & 0x2A) & (0x5B ^ 0x76 ^ 0xFFFFFFFF) & (0x37 ^ 0x8) & (0x5F ^ 0x7A ^ 0xFFFFFFFF)) != 0;
                } else {
                    i = intConstants[0];
                }
                return (i & 0x1) != 0;
            });
        }
        return world;
    }
}
