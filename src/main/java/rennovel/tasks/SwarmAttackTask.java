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
import javax.inject.Singleton;

import net.runelite.api.Actor;
import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.events.NpcDespawned;
import net.runelite.api.events.ProjectileSpawned;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@Singleton
@TaskDesc(name = "Attacking swarms", priority = 15, blocking = true, register = true)
public class SwarmAttackTask extends KephriSwarmTask
{
    // Strings are stored encrypted and decoded when the class is loaded
    private static final String INTERACT_ACTION = decrypt("", "");
    private static final String PROJECTILE_TARGET_NAME = xorDecode("", "");
    private static final String TARGET_NAME = decrypt("", "");

    private final Set<NPC> swarmNpcs = new HashSet<>();

    @Inject
    protected SwarmAttackTask(Client client, TaskContext globalState, TOAConfig config)
    {
        super(client, globalState, config, AttackStyle.SWARM);
    }

    @Override
    protected boolean isReady()
    {
        NPC kephri = findSwarmNpc();
        NPC swarm = NPCs.getAll(i -> i.getName().equals(TARGET_NAME) && !swarmNpcs.contains(i) && !i.isDead() && i.distanceTo(kephri) > 3)
                .stream()
                .filter(w -> {
                    WorldArea area = kephri.getWorldArea();
                    boolean inSwarm = area.isInMeleeDistance(w.getWorldLocation());
                    return !inSwarm;
                })
                .min(Comparator.comparingInt(i -> i.getWorldLocation().distanceToPath(client, Players.getLocal().getWorldLocation())))
                .orElse(null);

        if (swarm == null)
        {
            return false;
        }

        if (swarm.distanceTo(Players.getLocal()) > 5)
        {
            Movement.setDestination(swarm.getWorldLocation());
            return true;
        }
        equipGear();
        swarm.interact(INTERACT_ACTION);
        return false;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSwapConfig()
    {
        return equipmentSetups.kephriSwarm();
    }

    @Subscribe
    public void onProjectileSpawned(ProjectileSpawned event)
    {
        Actor target = event.getProjectile().getInteracting();
        if (target == null)
        {
            return;
        }

        if (target.getName().equals(PROJECTILE_TARGET_NAME))
        {
            swarmNpcs.add((NPC) target);
        }
    }

    @Subscribe
    public void onNpcDespawned(NpcDespawned event)
    {
        swarmNpcs.remove(event.getNpc());
    }

    // Base64-decodes the data and XORs it with the repeating key
    private static String xorDecode(String data, String key)
    {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : data.toCharArray())
        {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    // Decrypts Base64 data with a key derived from the digest of the given key string
    private static String decrypt(String data, String key)
    {
        try
        {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
