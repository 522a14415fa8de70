package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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

@TaskDesc(
        name = "Attacking kephri swarm (medic)",
        priority = 12,
        register = true,
        blocking = true
)
public class KephriSwarmMedicAttackTask extends KephriSwarmTask {
    private final Set<NPC> attackedNpcs = new HashSet<>();

    /**
     * Constructs a new KephriSwarmMedicAttackTask.
     *
     * @param client  - the client to pass into the task
     * @param context - the task context to pass into the task
     * @param config  - the toa config to pass into the task
     */
    @Inject
    protected KephriSwarmMedicAttackTask(Client client, TaskContext context, TOAConfig config) {
        super(client, context, config, AttackStyle.ATTACK);
    }

    private static String[] stringTable;
    private static int[] intTable;
    static {
        KephriSwarmMedicAttackTask.initIntTable();
        KephriSwarmMedicAttackTask.initStringTable();
    }
    private static boolean isNonZero(int value) {
        return value != 0;
    }
    private static boolean isNotNull(Object obj) {
        return obj != null;
    }
    private static boolean isNull(Object obj) {
        return obj == null;
    }
    private static boolean isZero(int value) {
        return value == 0;
    }
    private static boolean isGreater(int left, int right) {
        return left > right;
    }
    private static boolean isEqual(int left, int right) {
        return left == right;
    }
    private static boolean isLess(int left, int right) {
        return left < right;
    }
    @Subscribe
    public void onProjectileSpawned(ProjectileSpawned event) {
        // Once the expected projectile appears, the last attacked npc is no longer a valid target
        if (!isEqual(event.getProjectile().getId(), KephriSwarmMedicAttackTask.intTable[0]) || !isNotNull(this.lastTarget)) {
            return;
        }
        this.attackedNpcs.add(this.lastTarget);
        this.lastTarget = null;
    }
    private NPC lastTarget = null;
    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSwapConfig() {
        return equipmentSetups.gearSwapZebak();
    }
    @Override
    protected boolean isReady() {
        if (isNonZero(this.hasSpotAnim2() ? 1 : 0)) {
            return KephriSwarmMedicAttackTask.intTable[1] != 0;
        }
        NPC swarmNpc = findSwarmNpc();
        NPC target = NPCs.getAll(npc -> {
            int result;
            if (isNonZero(npc.getName().equals(KephriSwarmMedicAttackTask.stringTable[KephriSwarmMedicAttackTask.intTable[2]]) ? 1 : 0) && isZero(this.attackedNpcs.contains(npc) ? 1 : 0) && isZero(npc.isDead() ? 1 : 0) && isGreater(npc.distanceTo(swarmNpc), KephriSwarmMedicAttackTask.intTable[2])) {
                result = KephriSwarmMedicAttackTask.intTable[2];
            } else {
                result = KephriSwarmMedicAttackTask.intTable[1];
            }
            return (result & 1) != 0;
        }).stream().filter(npc -> ((isZero(swarmNpc.getWorldArea().isInMeleeDistance(npc.getWorldLocation()) ? 1 : 0) ? KephriSwarmMedicAttackTask.intTable[2] : KephriSwarmMedicAttackTask.intTable[1]) & 1) != 0).min(Comparator.comparingInt(npc -> npc.getWorldLocation().distanceToPath(this.clientAccess, Players.getLocal().getWorldLocation()))).orElse(null);
        if (isNull(target)) {
            return KephriSwarmMedicAttackTask.intTable[1] != 0;
        }
        switchGear();
        target.interact(KephriSwarmMedicAttackTask.stringTable[KephriSwarmMedicAttackTask.intTable[1]]);
        this.lastTarget = target;
        int i;
        if (isZero(this.isSwarming() ? 1 : 0) && isZero(this.hasSpotAnim2() ? 1 : 0)) {
            i = KephriSwarmMedicAttackTask.intTable[2];
        } else {
            i = KephriSwarmMedicAttackTask.intTable[1];
        }
        return (i & 1) != 0;
    }
    private static String base64XorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = KephriSwarmMedicAttackTask.intTable[1];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = KephriSwarmMedicAttackTask.intTable[1];
        while (isLess(index, length)) {
            char current = chars[index];
            builder.append((char) (current ^ keyChars[keyIndex % keyChars.length]));
            " ".length();
            keyIndex++;
            index++;
            " ".length();
            if (" ".length() >= "  ".length()) {
                return null;
            }
        }
        return String.valueOf(builder);
    }
    private static String aesDecrypt(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(KephriSwarmMedicAttackTask.intTable[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    private static void initIntTable() {
        KephriSwarmMedicAttackTask.intTable = new int[4];
        KephriSwarmMedicAttackTask.intTable[0] = 1922;
        KephriSwarmMedicAttackTask.intTable[1] = 0;
        KephriSwarmMedicAttackTask.intTable[2] = " ".length();
        KephriSwarmMedicAttackTask.intTable[3] = "  ".length();
    }
    private static void initStringTable() {
        KephriSwarmMedicAttackTask.stringTable = new String[KephriSwarmMedicAttackTask.intTable[3]];
        KephriSwarmMedicAttackTask.stringTable[KephriSwarmMedicAttackTask.intTable[1]] = base64XorDecode("", "");
        KephriSwarmMedicAttackTask.stringTable[KephriSwarmMedicAttackTask.intTable[2]] = aesDecrypt("", "");
    }
}
