package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.GraphicsObject;
import net.runelite.api.NPC;
import net.runelite.api.Prayer;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GraphicsObjectCreated;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.client.Static;

@TaskDesc(
        name = "Handling baba prayers",
        priority = Integer.MAX_VALUE,
        register = true)
public class BabaPrayers extends PrayerTask {
    private static final String[] npcNames;

    static {
        npcNames = new String[3];

        npcNames[0] = xorDecode("", "");
        npcNames[1] = aesDecrypt("", "");
        npcNames[2] = aesDecrypt("", "");
    }

    // game tick until which ranged protection is kept up
    private int protectUntilTick = 0;

    @Override
    public boolean isReady() {
        return toa.isNearestNpcOneOf(new int[]{11778, 11779, 11780});
    }

    private static String aesDecrypt(String encrypted, String secretKey) {
        try {
            byte[] key = MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void onGraphicsObjectCreated(final GraphicsObjectCreated graphicsObjectCreated) {
        final GraphicsObject obj = graphicsObjectCreated.getGraphicsObject();
        if (graphicsObjectCreated.getGraphicsObject().getId() != 2111) {
            return;
        }
        final LocalPoint localPoint = obj.getLocation();
        final WorldPoint worldPoint = WorldPoint.fromLocal(Static.getClient(), localPoint);

        final NPC nearest = NPCs.getNearest(npcNames[2]);
        if (nearest == null) {
            return;
        }

        if (nearest.getWorldArea().contains(worldPoint)) {
            protectUntilTick = Static.getClient().getTickCount() + 5;
        }
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public FlickMode getFlickMode() {
        return FlickMode.FLICK;
    }

    @Override
    public List<Prayer> getPrayers() {
        final NPC nearest = NPCs.getNearest(npcNames[0]);
        if (nearest != null && nearest.getId() == 11780) {
            return List.of(getAttackStylePrayer());
        }

        final NPC nearestOther = NPCs.getNearest(npcNames[1]);
        if (protectUntilTick > Static.getClient().getTickCount() && nearestOther != null) {
            return List.of(Prayer.PROTECT_FROM_MISSILES, getAttackStylePrayer());
        } else {
            return List.of(Prayer.PROTECT_FROM_MELEE, getAttackStylePrayer());
        }
    }

    @Override
    public int getRegionId() {
        return 15188;
    }

    @Inject
    public BabaPrayers(SquireRennoVel toa, TOAConfig config) {
        super(toa, config);
    }

    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();  
        char[] keyChars = key.toCharArray();  
        int k = 0;  
  
        for (char c : encoded.toCharArray()) {  
            decoded.append((char) (c ^ keyChars[k % keyChars.length]));
            k++;  
        }  
        return String.valueOf(decoded);
    }
}
