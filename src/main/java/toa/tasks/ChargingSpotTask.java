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
import net.runelite.api.Point;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.ActorDeath;
import net.runelite.api.events.GameObjectSpawned;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Moving to right spot with charging", priority = 100, register = true)
public class ChargingSpotTask extends ObeliskTask {

    private final static Point startPoint = new Point(34, 34);
    private final static Point endPoint = new Point(34, 35);

    private final static int chargeObjectId = 45750;

    // Lookup strings for the NPC filter, stored encrypted
    private final static String[] npcFilterStrings = {
            decryptDes("YELbXCsI6Dw=", "StFAR"),
            decryptBlowfish("5qG0TDf5lbs=", "cLDKV")
    };

    /**
     * Set when a chargeObjectId object spawns. Cleared by reset or by the local player's death.
     */
    private boolean charging = false;

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean execute() {
        WorldPoint localPoint = Players.getLocal().getWorldLocation();
        WorldPoint startPlace = toWorldPoint(startPoint);
        // While charging, the player moves to the end tile only from the start tile. Anywhere else
        // this returns false without moving.
        if (charging && !localPoint.equals(startPlace)) return false;

        if (charging) {
            WorldPoint endPlace = toWorldPoint(endPoint);
            if (localPoint.equals(endPlace)) return false;

            Movement.setDestination(endPlace);
            return true;
        }

        // When not charging, the player walks to the start tile unless already on it.
        if (localPoint.equals(startPlace)) return false;

        Movement.setDestination(startPlace);
        return true;
    }

    @Override
    public boolean isObjectPresent() {
        // True only when no NPC has both the name fragment and the action. A null first entry
        // makes contains throw.
        return NPCs.getNearest(npc -> npc.getName().contains(npcFilterStrings[0])
                && npc.hasAction(npcFilterStrings[1])) == null;
    }

    @Override
    protected boolean isTargetReady() {
        return true;
    }

    @Override
    public void reset() {
        charging = false;
    }

    @Subscribe
    public void onActorDeath(ActorDeath death) {
        if (death.getActor().equals(Players.getLocal()))
            charging = false;
    }

    @Subscribe
    public void onGameObjectSpawned(GameObjectSpawned spawned) {
        // Any spawn with this ID sets the flag, wherever it appears.
        if (spawned.getGameObject().getId() == chargeObjectId)
            charging = true;
    }

    private static String decryptBlowfish(String data, String key) {
        try {
            // The key is the 16-byte MD5 of the key string. Any failure prints the trace and
            // yields null.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String data, String key) {
        try {
            // DES takes an 8-byte key, so only the first 8 of MD5's 16 bytes are kept.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Inject
    protected ChargingSpotTask(Client client, TaskContext taskContext, TOAConfig config) {
        super(client, taskContext, config);
    }
}
