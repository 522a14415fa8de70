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
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.ChatMessage;
import net.runelite.api.events.NpcDespawned;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Moving next to rubble", priority = 100, blocking = true, register = true)
public class MoveToRubble extends BabaTask {
    @Inject
    protected MoveToRubble(Client client, TaskContext data, TOAConfig config) {
        super(client, data, config);
    }

    private static int[] intConstants;
    private static final int rubbleMarkerId;
    private static String[] lookupStrings;

    static {
        initIntConstants();
        initStrings();
        rubbleMarkerId = MoveToRubble.intConstants[3];
    }

    private static void initIntConstants() {
        intConstants = new int[5];
        intConstants[0] = (0x84 ^ 0xab) & ~(3 ^ 0x2c);
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = 0x33 ^ 0x3b;
        intConstants[4] = "   ".length();
    }

    private static boolean lessThan(final int n, final int n2) {
        return n < n2;
    }

    private static boolean isNotNull(final Object o) {
        return o != null;
    }

    private static boolean isNonZero(final int n) {
        return n != 0;
    }

    private static boolean isZero(final int n) {
        return n == 0;
    }

    // Decrypts Base64 DES ciphertext with a key taken from the digest of the given key string.
    private static String desDecrypt(final String s, final String s2) {
        try {
            final byte[] digest = MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(digest, MoveToRubble.intConstants[3]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(MoveToRubble.intConstants[2], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        MoveToRubble.lookupStrings = new String[MoveToRubble.intConstants[4]];
        MoveToRubble.lookupStrings[MoveToRubble.intConstants[0]] = xorDecode("", "");
        MoveToRubble.lookupStrings[MoveToRubble.intConstants[1]] = xorDecode("", "");
        MoveToRubble.lookupStrings[MoveToRubble.intConstants[2]] = desDecrypt("", "");
    }

    // Base64-decodes the input, then XORs it with the repeating key.
    private static String xorDecode(String encoded, final String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int n = MoveToRubble.intConstants[0];
        final char[] charArray2 = encoded.toCharArray();
        final int length = charArray2.length;
        for (int i = MoveToRubble.intConstants[0]; lessThan(i, length); ++i) {
            final char c = charArray2[i];
            sb.append((char)(c ^ charArray[n % charArray.length]));
            "".length();
            ++n;
            "".length();
            if (((0xF ^ 0x3C) & ~(0x17 ^ 0x24)) < 0) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    private boolean rubbleCleared;

    @Subscribe
    public void onNpcDespawned(final NpcDespawned npcDespawned) {
        if (isNonZero(npcDespawned.getNpc().getName().contains(MoveToRubble.lookupStrings[MoveToRubble.intConstants[0]]) ? 1 : 0)) {
            this.rubbleCleared = (MoveToRubble.intConstants[0] != 0);
        }
    }

    @Subscribe
    @Override
    public void onChatMessage(final ChatMessage chatMessage) {
        if (isNonZero(chatMessage.getMessage().contains(MoveToRubble.lookupStrings[MoveToRubble.intConstants[1]]) ? 1 : 0)) {
            this.rubbleCleared = (MoveToRubble.intConstants[1] != 0);
        }
    }

    @Override
    public boolean isFightActive() {
        final NPC nearest = NPCs.getNearest(npc -> npc.getName().contains(MoveToRubble.lookupStrings[MoveToRubble.intConstants[2]]));
        if (!isNotNull(nearest) || isNonZero(nearest.isDead() ? 1 : 0)) {
            return MoveToRubble.intConstants[0] != 0;
        }
        if (isZero(this.rubbleCleared ? 1 : 0)) {
            return MoveToRubble.intConstants[0] != 0;
        }
        final WorldPoint worldLocation = Players.getLocal().getWorldLocation();
        if (isNonZero(nearest.getWorldArea().isInMeleeDistance(worldLocation) ? 1 : 0)) {
            return MoveToRubble.intConstants[1] != 0;
        }
        Movement.setDestination(nearest.getWorldArea().getCenter());
        return MoveToRubble.intConstants[1] != 0;
    }
}
