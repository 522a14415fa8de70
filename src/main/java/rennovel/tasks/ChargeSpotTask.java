package rennovel.tasks;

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
import net.runelite.api.Point;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.ActorDeath;
import net.runelite.api.events.GameObjectSpawned;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Moving to right spot with charging", priority = 100, register = true)
public class ChargeSpotTask extends ObeliskGearTask {

    private final static String npcNamePart = decryptDes("6N604KkiayE=", "oNqUr");
    private final static String npcAction = decryptBlowfish("moNc12+knNc=", "uKyZj");
    private final static int chargeObjectId = 45750;
    private final static Point firstSpot = new Point(34, 34);
    private final static Point secondSpot = new Point(34, 35);
    private boolean charging = false;

    @Inject
    protected ChargeSpotTask(Client client, TaskContext taskContext, TOAConfig config) {
        super(client, taskContext, config);
    }

    @Subscribe
    public void onGameObjectSpawned(GameObjectSpawned event) {
        if (event.getGameObject().getId() == chargeObjectId) {
            charging = true;
        }
    }

    @Subscribe
    public void onActorDeath(ActorDeath event) {
        if (event.getActor().equals(Players.getLocal())) {
            charging = false;
        }
    }

    @Override
    public boolean execute() {
        WorldPoint chosenSpot = toWorldPoint(firstSpot);
        if (charging && !Players.getLocal().getWorldLocation().equals(chosenSpot)) {
            return false;
        } else if (charging) {
            // While charging, step over from the first spot to the second one
            WorldPoint secondWp = toWorldPoint(secondSpot);
            if (Players.getLocal().getWorldLocation().equals(secondWp)) {
                return false;
            }
            Movement.setDestination(secondWp);
            return true;
        }
        if (Players.getLocal().getWorldLocation().equals(chosenSpot)) {
            return false;
        }
        Movement.setDestination(chosenSpot);
        return true;
    }

    @Override
    public boolean isObjectNearby() {
        return NPCs.getNearest(npc -> npc.getName().contains(npcNamePart) && npc.hasAction(npcAction)) == null;
    }

    @Override
    public boolean isInterruptible() {
        return false;
    }

    @Override
    public void reset() {
        charging = false;
    }

    @Override
    protected boolean hasIdleNpcNearby() {
        return true;
    }

    // Decodes a Base64 string encrypted with DES, keyed by the first 8 bytes of the key's MD5 hash
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 string encrypted with Blowfish, keyed by the key's MD5 hash
    private static String decryptBlowfish(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
