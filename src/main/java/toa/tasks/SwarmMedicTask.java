package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.events.ProjectileSpawned;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;

@TaskDesc(name = "Attacking kephri swarm (medic)", priority = 12, register = true, blocking = true)
public class SwarmMedicTask extends AbstractSwarmTask {

    private static String[] stringTable1;

    private static int[] intTable1;

    static {
        intTable1 = new int[5];
        intTable1[0] = ~0x874 & 0xff6;
        intTable1[1] = (0x8c ^ 0xb3) & ~(0x76 ^ 0x49);
        intTable1[2] = " ".length();
        intTable1[3] = "  ".length();
        intTable1[4] = 92 + 63 - 0 + 4 ^ 18 + 141 - 150 + 142;
        initStringTable();
    }

    private NPC lastTarget;

    private final Set<NPC> projectileTargets = new HashSet<>();

    @Inject
    protected SwarmMedicTask(Client client, ToaGearSwapper gearSwapper, TOAConfig config) {
        super(client, gearSwapper, config, CombatStyle.ATTACK);
    }

    private static boolean isNonZero(int length) {
        return !(isZero(length));
    }

    private static boolean isZero(int length) {
        return length == 0;
    }

    private static boolean intEquals(int a, int b) {
        return !(a != b);
    }

    private static boolean isLess(int a, int b) {
        return a < b;
    }

    private static boolean isGreater(int a, int b) {
        return a > b;
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    private static String decryptDes(String input, String keyString) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(keyString.getBytes(StandardCharsets.UTF_8)), intTable1[4]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable1[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    private static String decodeXor(String input, String keyString) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        final char[] key = keyString.toCharArray();
        int c = intTable1[1];
        for (final char character : input.toCharArray()) {
            sb.append((char) (character ^ key[c % key.length]));
            ++c;
        }
        return String.valueOf(sb);
    }

    private static void initStringTable() {
        stringTable1 = new String[intTable1[3]];
        stringTable1[intTable1[1]] = decryptDes("", "");
        stringTable1[intTable1[2]] = decodeXor("", "");
    }

    @Override
    protected boolean execute() {
        if (shouldSkip()) {
            return false;
        }

        NPC healer = getBoss();

        NPC swarmTarget = NPCs.getAll(npc -> npc.getName().equals(stringTable1[intTable1[2]])
                && !projectileTargets.contains(npc)
                && !npc.isDead()
                && npc.distanceTo(healer) > 1).stream()
                .filter(npc -> !healer.getWorldArea().isInMeleeDistance(npc.getWorldLocation()))
                .min(Comparator.comparingInt(npc -> npc.getWorldLocation().distanceToPath(client, Players.getLocal().getWorldLocation()))).orElse(null);

        if (isNull(swarmTarget)) {
            return false;
        }

        equipSetup();
        swarmTarget.interact(stringTable1[intTable1[1]]);
        lastTarget = swarmTarget;

        return !isPhaseOver() && !shouldSkip();
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        return config.gearSwapZebak();
    }

    // the last attacked swarm is skipped from now on once a projectile with this id appears
    @Subscribe
    public void onProjectileSpawned(ProjectileSpawned event) {
        if (intEquals(event.getProjectile().getId(), intTable1[0]) && isNotNull(lastTarget)) {
            projectileTargets.add(lastTarget);
            lastTarget = null;
        }
    }

}
