package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Comparator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.GroundObject;
import net.runelite.api.TileObject;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Doing match puzzle", priority = 50, blocking = true)
public class MatchPuzzleTask extends RangedWardenPhase {
    
    @Inject
    protected MatchPuzzleTask(Client client, PluginContext ctx, TOAConfig config, OverlayData overlayData) {
        super(client, ctx, config, overlayData);
    }
    
    @Override
    public boolean isNpcNearby() {
        return findNearestObject() == null;
    }
    
    @Override
    public boolean tryNextStep() {
        var found = findNearestObject();
        if (found != null) {
            found.interact(strings[1]);
            return true;
        }
        return false;
    }
    
    @Override
    public boolean isBossTargeted() {
        return TileObjects.getAll(strings[0]).stream().anyMatch(Reachable::isInteractable);
    }
    
    @Override
    public int getPuzzleX() {
        var found = findNearestObject();
        if (found != null) {
            return found.getWorldX();
        }
        return 0;
    }
    
    public GroundObject findNearestObject() {
        var found = TileObjects.getAll(o -> o.hasAction(strings[2])).stream()
                .min(Comparator.<TileObject>comparingInt(TileObject::getId)
                        .thenComparingInt(o -> o.getWorldLocation().distanceTo(Players.getLocal())))
                .orElse(null);
        if (found instanceof GroundObject) {
            return (GroundObject) found;
        }
        return null;
    }
    
    private static String[] strings = new String[3];
    static {
        strings[0] = decode("", "");
        strings[1] = decrypt("", "");
        strings[2] = decrypt("", "");
    }
    
    private static String decode(String value, String key) {
        value = new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder o = new StringBuilder();
        char[] chars = key.toCharArray();
        int k = 0;
        for (char c : value.toCharArray()) {
            o.append((char) (c ^ chars[k % chars.length]));
            k++;
        }
        return String.valueOf(o);
    }
    
    private static String decrypt(String value, String key) {
        try {
            var aesKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            var cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
