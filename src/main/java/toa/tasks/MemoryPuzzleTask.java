package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Queue;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Solving memory puzzle", priority = 200, blocking = true)
public class MemoryPuzzleTask extends AkkhaTask {

    private final NpcTracker2 tracker;

    @Inject
    protected MemoryPuzzleTask(Client client, PluginContext context, TOAConfig config, NpcTracker2 tracker) {
        super(client, context, config);
        this.tracker = tracker;
    }

    @Override
    public boolean execute() {
        if (isNotNull(findAkkha())) return false; // if Akkha is up

        Queue<AkkhaArea> pending = tracker.getPending();
        if (pending.isEmpty()) return false;

        WorldPoint pos = pending.peek().toWorldPoint(client);
        if (isNull(pos))
            return false;

        WorldPoint ourPos = Players.getLocal().getWorldLocation();
        if (pos.distanceTo(ourPos) <= 1 && isNonZero( NPCs.getAll(x -> isNotNull(x.getName()) && isNonZero(x.getName().toLowerCase().contains(decodedStrings[1]) ? 1 : 0) && isNonZero(x.getWorldLocation().equals(ourPos) ? 1 : 0)).isEmpty() ? 1 : 0 )) {
            return true;
        }

        if (isZero(Movement.isRunEnabled() ? 1 : 0)) {// if run is off
            Movement.toggleRun();
        }

        try {
            walkTo(pos);
        } catch (NullPointerException e) {
            Log.info(decodedStrings[0]);
            e.printStackTrace();
            Movement.setDestination(pos);
        }
        return true;
    }

    @Override
    public void reset() {
        tracker.getPending().clear();
    }

    private static boolean isNotNull(Object q) { return q != null; }
    private static boolean isNull(Object j) { return j == null; }
    private static boolean isNonZero(int x) { return x != 0; }
    private static boolean isZero(int x) { return x == 0; }
    private static String decrypt(String encrypted, String keyString) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] key = sha.digest(keyString.getBytes(StandardCharsets.UTF_8));

            final SecretKeySpec secretKey = new SecretKeySpec(key, "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] bytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private static final String[] decodedStrings;
    static {
        decodedStrings = new String[] { decrypt("", ""), decrypt("", "") };
    }
}
