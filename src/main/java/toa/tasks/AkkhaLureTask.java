package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Luring Akkha to Quadrant")
public class AkkhaLureTask extends AkkhaTask {

    private final SquireRennoVel rennoVel;
    private final NpcTracker2 tracker;

    @Inject
    protected AkkhaLureTask(Client client, PluginContext context, TOAConfig config, NpcTracker2 tracker, SquireRennoVel rennoVel) {
        super(client, context, config);
        this.tracker = tracker;
        this.rennoVel = rennoVel;
    }

    @Override
    public boolean execute() {
        if (shouldSkip())
            return false;

        List<NPC> shadowNpcs = getShadows();
        NPC akkha = findAkkha();
        if (akkha == null)
            return false;

        if (isAttackable(akkha) && shadowNpcs.size() == 4)
            return false;

        if (shouldWait())
            return false;

        WorldPoint ourSpot = Players.getLocal().getWorldLocation();

        WorldPoint optimalSpot = ourSpot.createWorldArea(10).toWorldPointList().stream()
                // keep only spots whose nearest shadow is more than 10 tiles away
                .filter(point -> {
                    NPC shadow = findNearestNpc(point);
                    return shadow != null && shadow.distanceTo(point) > 10;
                })
                // see if we can walk to the spot
                .filter((WorldPoint point) -> Reachable.isWalkable(point.getWorldLocation()))
                // get the optimal spot by maximising the distance to the nearest shadow
                .max(Comparator.comparingDouble(point ->
                        point.getWorldLocation().distanceToHypotenuse(
                                findNearestNpc(point.getWorldLocation()).getWorldLocation())
                ))
                .orElse(null);

        // if we don't have a spot we can move to
        if (optimalSpot == null)
            return false;

        int desiredDistance = isAttackable(akkha) ? 4 : 1;
        // broad check on whether Akkha is away from us
        if (isAttackable(akkha) && akkha.distanceTo(ourSpot) > 3 && config.keepBack()) {
            Movement.setDestination(akkha.getWorldLocation());
            return true;
        }


        // already close enough to the chosen spot
        if (ourSpot.distanceTo(optimalSpot.getWorldLocation()) < desiredDistance)
            return false;

        boolean shadowsNotMoving = tracker.isChatFlagged() && shadowNpcs.stream().allMatch(shadowNpc -> shadowNpc.getAnimation() == -1);

        if (shadowsNotMoving) {
            return true;
        }
        // move to the chosen spot
        rennoVel.setEnabled(false);
        walkTo(optimalSpot.getWorldLocation());

        return true;
    }

    private NPC findNearestNpc(WorldPoint point) {
        return NPCs.getNearest(point, decodedStrings[0]);
    }

    private static String decryptDes(String encrypted, String keyString) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] key = sha.digest(keyString.getBytes(StandardCharsets.UTF_8));
            key = Arrays.copyOf(key, 8);

            final SecretKeySpec desKey = new SecretKeySpec(key, "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, desKey);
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
        decodedStrings = new String[] { decryptDes("", "") };
    }
}
