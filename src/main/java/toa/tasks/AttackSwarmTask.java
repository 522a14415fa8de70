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
import javax.inject.Singleton;

import net.runelite.api.Client;
import net.runelite.api.NPC;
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
public class AttackSwarmTask extends SwarmTask
{
    // Encrypted string constants, decrypted on class load
    private static String[] strings;
    private final Set<NPC> spawnedSwarms = new HashSet<>();

    static
    {
        strings = new String[3];
        strings[0] = decryptBlowfish("", "");
        strings[1] = decryptBlowfish("", "");
        strings[2] = decryptDes("", "");
    }

    @Inject
    protected AttackSwarmTask(Client client, TaskContext taskContext, TOAConfig config)
    {
        super(client, taskContext, config, TaskType.SWARM);
    }

    @Override
    protected boolean tryAction()
    {
        var bossNpc = getNearestNpc();
        var p = NPCs.getAll(n -> n.getName().equals(strings[2]) && !spawnedSwarms.contains(n) && !n.isDead() && n.distanceTo(bossNpc) > 3)
                .stream()
                .filter(n -> !bossNpc.getWorldArea().isInMeleeDistance(n.getWorldLocation()))
                .min(Comparator.comparingInt(n -> n.getWorldLocation().distanceToPath(ClientTicks, Players.getLocal().getWorldLocation())))
                .orElse(null);
        if (p == null) return false;
        if (p.distanceTo(Players.getLocal()) > 5)
        {
            Movement.setDestination(p.getWorldLocation());
            return true;
        }
        equipGear();
        p.interact(strings[0]);
        return false;
    }

    @Subscribe
    public void onProjectileSpawned(ProjectileSpawned evt)
    {
        var interactingActor = evt.getProjectile().getInteracting();
        if (interactingActor != null && interactingActor.getName().equals(strings[1]))
        {
            spawnedSwarms.add((NPC) interactingActor);
        }
    }

    @Subscribe
    public void onNpcDespawned(NpcDespawned evt)
    {
        spawnedSwarms.remove(evt.getNpc());
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getEquipmentSetup()
    {
        return GearConfig.kephriSwarm();
    }

    private static String decryptBlowfish(String h, String l)
    {
        try
        {
            var k = MessageDigest.getInstance("").digest(l.getBytes(StandardCharsets.UTF_8));
            var p = new SecretKeySpec(k, "Blowfish");
            var c = Cipher.getInstance("Blowfish");
            c.init(Cipher.DECRYPT_MODE, p);
            return new String(c.doFinal(Base64.getDecoder().decode(h.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception w)
        {
            w.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String h, String l)
    {
        try
        {
            var k = Arrays.copyOf(MessageDigest.getInstance("").digest(l.getBytes(StandardCharsets.UTF_8)), 8);
            var p = new SecretKeySpec(k, "DES");
            var c = Cipher.getInstance("DES");
            c.init(Cipher.DECRYPT_MODE, p);
            return new String(c.doFinal(Base64.getDecoder().decode(h.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception w)
        {
            w.printStackTrace();
            return null;
        }
    }
}
