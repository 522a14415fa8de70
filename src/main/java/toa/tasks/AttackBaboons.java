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
import net.runelite.api.NPC;
import net.runelite.api.events.ChatMessage;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;

@TaskDesc(name = "Attacking Baboons", priority = 10, blocking = true, register = true)
public class AttackBaboons extends BabaTask {
    @Override
    public ConfigStorageBox<EquipmentSetup> getAttackStyleSetup() {
        return GearConfig.babaBaboonAttackStyle();
    }

    @Inject
    protected AttackBaboons(Client client, TaskContext data, TOAConfig config) {
        super(client, data, config);
    }

    private static int[] intConstants;
    private static String[] lookupStrings;

    static {
        initIntConstants();
        initStrings();
    }

    private static void initIntConstants() {
        intConstants = new int[7];
        intConstants[0] = (0x13 ^ 0x4e) & ~(0x6e ^ 0x33);
        intConstants[1] = 0x71 ^ 4 ^ (0xd7 ^ 0xaa);
        intConstants[2] = " ".length();
        intConstants[3] = 0x2f ^ 0x2a;
        intConstants[4] = "  ".length();
        intConstants[5] = "   ".length();
        intConstants[6] = 16 + 111 - 41 + 41 ^ (0x1d ^ 0x66);
    }

    private static boolean lessThan(final int n, final int n2) {
        return n < n2;
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }

    private static boolean isNotNull(final Object o) {
        return o != null;
    }

    private static boolean isNonZero(final int n) {
        return n != 0;
    }

    private static boolean greaterThan(final int n, final int n2) {
        return n > n2;
    }

    private static boolean isZero(final int n) {
        return n == 0;
    }

    // Base64-decodes the input, then XORs it with the repeating key.
    private static String xorDecode(String encoded, final String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int n = AttackBaboons.intConstants[0];
        final char[] charArray2 = encoded.toCharArray();
        final int length = charArray2.length;
        for (int i = AttackBaboons.intConstants[0]; lessThan(i, length); ++i) {
            final char c = charArray2[i];
            sb.append((char)(c ^ charArray[n % charArray.length]));
            "".length();
            ++n;
            "".length();
            if (null != null) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    private static void initStrings() {
        AttackBaboons.lookupStrings = new String[AttackBaboons.intConstants[6]];
        AttackBaboons.lookupStrings[AttackBaboons.intConstants[0]] = xorDecode("", "");
        AttackBaboons.lookupStrings[AttackBaboons.intConstants[2]] = desDecrypt("", "");
        AttackBaboons.lookupStrings[AttackBaboons.intConstants[4]] = desDecrypt("", "");
        AttackBaboons.lookupStrings[AttackBaboons.intConstants[5]] = xorDecode("", "");
    }

    // Decrypts Base64 DES ciphertext with a key taken from the digest of the given key string.
    private static String desDecrypt(final String s, final String s2) {
        try {
            final byte[] digest = MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(digest, AttackBaboons.intConstants[1]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(AttackBaboons.intConstants[4], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Subscribe
    @Override
    public void onChatMessage(final ChatMessage chatMessage) {
        if (isNonZero(chatMessage.getMessage().contains(AttackBaboons.lookupStrings[AttackBaboons.intConstants[2]]) ? 1 : 0)) {
            sleep(AttackBaboons.intConstants[3]);
        }
    }

    @Override
    public boolean isFightActive() {
        if (isNonZero(GearConfig.redX() ? 1 : 0)) {
            return AttackBaboons.intConstants[0] != 0;
        }
        final NPC nearest = NPCs.getNearest(npc -> {
            int n;
            if (isNonZero(npc.getName().equals(AttackBaboons.lookupStrings[AttackBaboons.intConstants[5]]) ? 1 : 0) && isZero(npc.isDead() ? 1 : 0)) {
                n = AttackBaboons.intConstants[2];
                "".length();
                if ("  ".length() < "  ".length()) {
                    return ((0x96 ^ 0xb1 ^ (0x1d ^ 0x6b)) & (0x31 ^ 0x1b ^ (0x6e ^ 0x15) ^ -" ".length()) & 1) != 0;
                }
            }
            else {
                n = AttackBaboons.intConstants[0];
            }
            return (n & 0x1) != 0x0;
        });
        if (isNull(nearest)) {
            return AttackBaboons.intConstants[0] != 0;
        }
        final NPC nearest2 = NPCs.getNearest(npc -> npc.getName().contains(AttackBaboons.lookupStrings[AttackBaboons.intConstants[4]]));
        if (isNotNull(nearest2) && greaterThan(nearest.distanceTo(nearest2), AttackBaboons.intConstants[1])) {
            return AttackBaboons.intConstants[0] != 0;
        }
        equipGear();
        nearest.interact(AttackBaboons.lookupStrings[AttackBaboons.intConstants[0]]);
        return AttackBaboons.intConstants[2] != 0;
    }
}
