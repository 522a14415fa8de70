package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Point;
import net.runelite.api.Skill;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.NpcDespawned;
import net.runelite.api.events.NpcSpawned;
import net.runelite.api.events.StatChanged;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Attacking skulls", priority = 100, blocking = true, register = true)
public class AttackSkullsTask extends AbstractToaTask {

    private static final String INTERACT_ACTION = decryptDes("vijy9tE8PoQ=", "FupIo");
    private static final String DESPAWN_MESSAGE = decryptBlowfish("mOOqmDb3EtHw0sm6HWse5QvnTEgN5RY3", "bvbjW");

    private static final Point skullSearchPoint = new Point(23, 48);
    private static final Point resetPoint = new Point(38, 42);
    private static final Point retreatPoint = new Point(34, 42);

    private NPC lastAttackedSkull;

    private int skullSpawnTick = 0;

    private boolean retreating = false;

    @Override
    public ConfigStorageBox<EquipmentSetup> getSpec() {
        return null;
    }

    @Inject
    protected AttackSkullsTask(Client client, PluginContext pluginContext, TOAConfig config) {
        super(client, pluginContext, config);
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        return config.skullsGear();
    }

    @Override
    public boolean execute() {
        if (getVarpValue() == 11763 || getVarpValue() == 11764) equipGear();
        if (!isPhaseActive()) retreating = false;
        if (retreating) {
            if (!Players.getLocal().isMoving()) retreating = false;
            return retreating;
        }
        final NPC target = NPCs.getNearest(toWorldPoint(skullSearchPoint), npc -> npc.getId() == 11772 && !skullsHit.contains(npc) && !npc.isDead());
        if (isPhaseActive()) {
            if (target == null) {
                if (!retreating) {
                    WorldPoint destination = toWorldPoint(new Point(32, 37));
                    if (destination.distanceTo(Players.getLocal()) > 0) {
                        if (getGraphicTiles().contains(destination)) return true;
                        Movement.setDestination(destination);
                    }
                }
                return true;
            }
            WorldPoint destination = toWorldPoint(resetPoint);
            if (!Players.getLocal().getWorldLocation().equals(destination)) {
                if (getGraphicTiles().contains(destination)) return true;
                Movement.setDestination(destination);
            }
            return true;
        } else {
            NPC next = target;
            if (target == null) {
                next = NPCs.getNearest(npc -> npc.getId() == 11772 && !npc.isDead());
                if (next == null) {
                    if (NPCs.getNearest(11772) == null) {
                        WorldPoint destination = toWorldPoint(new Point(32, 41));
                        if (destination.distanceTo(Players.getLocal()) > 0 && isPhaseActive()) {
                            Movement.setDestination(destination);
                            return true;
                        }
                        return false;
                    }
                    WorldPoint destination = toWorldPoint(new Point(32, 37));
                    if (destination.distanceTo(Players.getLocal()) > 0) {
                        Movement.setDestination(destination);
                        return true;
                    }
                    return false;
                } else skullsHit.clear();
            }
            next.interact(INTERACT_ACTION);
            lastAttackedSkull = next;
            return true;
        }
    }

    private final Set<NPC> skullsHit = new HashSet<>();

    @Subscribe
    public void onStatChanged(StatChanged evt) {
        if (lastAttackedSkull == null) return;
        if (evt.getSkill() == Skill.HITPOINTS) return;
        skullsHit.add(lastAttackedSkull);
    }

    @Subscribe
    public void onNpcSpawned(NpcSpawned evt) {
        if (evt.getNpc().getId() == 11772) skullSpawnTick = client.getTickCount();
    }

    @Subscribe
    public void onNpcDespawned(NpcDespawned evt) {
        if (evt.getNpc().getId() == 11772) {
            Log.info(DESPAWN_MESSAGE);
            Movement.setDestination(toWorldPoint(retreatPoint));
            retreating = true;
        }
    }

    @Override
    public void reset() {
        super.reset();
        skullsHit.clear();
    }

    // Decodes a Base64 DES-encrypted string keyed by the first 8 bytes of the key's MD5 digest.
    private static String decryptDes(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 Blowfish-encrypted string keyed by the key's MD5 digest.
    private static String decryptBlowfish(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
