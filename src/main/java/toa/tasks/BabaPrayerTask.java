package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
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
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.client.Static;

@TaskDesc(
		name = "Handling baba prayers",
		priority = Integer.MAX_VALUE,
		register = true
)
public class BabaPrayerTask extends PrayerTask {
	private int missileUntilTick = 0;

	@Inject
	public BabaPrayerTask(SquireRennoVel toa, TOAConfig config) {
		super(toa, config);
	}

	@Override
	public boolean shouldRun() {
		return true;
	}

	@Override
	public PrayerMode getPrayerMode() {
		return PrayerMode.FLICK;
	}

	@Override
	public List<Prayer> getPrayers() {
		NPC phaseNpc = NPCs.getNearest(strings[0]);
		if (phaseNpc != null) {
			if (phaseNpc.getId() == 11780) {
				return List.of(getCombatPrayer());
			}
		}

		NPC missileNpc = NPCs.getNearest(strings[1]);
		return missileUntilTick > Static.getClient().getTickCount() && missileNpc != null
				? List.of(Prayer.PROTECT_FROM_MISSILES, getCombatPrayer())
				: List.of(Prayer.PROTECT_FROM_MELEE, getCombatPrayer());
	}

	@Override
	public boolean shouldPray() {
		return plugin.isNpcIdIn(11778, 11779, 11780);
	}

	@Override
	public int getMapRegion() {
		return 15188;
	}

	@Subscribe
	public void onGraphicsObjectCreated(GraphicsObjectCreated event) {
		GraphicsObject go = event.getGraphicsObject();
		if (event.getGraphicsObject().getId() != 2111) {
			return;
		}

		LocalPoint localPoint = go.getLocation();
		WorldPoint point = WorldPoint.fromLocal(Static.getClient(), localPoint);
		NPC areaNpc = NPCs.getNearest(strings[2]);
		if (areaNpc == null) {
			return;
		}

		if (areaNpc.getWorldArea().contains(point)) {
			missileUntilTick = Static.getClient().getTickCount() + 5;
		}
	}

	private static String decryptBlowfish(String encryptedText, String key) {
        try {
			MessageDigest keyDigest = MessageDigest.getInstance("");
			byte[] keyBytes = keyDigest.digest(key.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "Blowfish");
            
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)));
            
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	private static String decryptDes(String encryptedText, String key) {
        try {
			MessageDigest keyDigest = MessageDigest.getInstance("");
			byte[] keyBytes = keyDigest.digest(key.getBytes(StandardCharsets.UTF_8));
			byte[] keyBytesTruncated = Arrays.copyOf(keyBytes, 8);

			SecretKeySpec secretKey = new SecretKeySpec(keyBytesTruncated, "DES");
            
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)));
            
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	private static String decodeXor(String str, String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder decoded = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;

        for (char c : str.toCharArray()) {
            decoded.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }

        return String.valueOf(decoded);
    }

    // NPC names, decoded once when the class loads
    private static String[] strings;

    static {
        initStrings();
    }

    private static void initStrings() {
        strings = new String[3];
        strings[0] = decodeXor("", "");
        strings[1] = decryptDes("", "MEcpt");
        strings[2] = decryptBlowfish("", "");
    }
}
