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
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.NPC;
import net.runelite.api.Prayer;

@TaskDesc(name = "Handling Obelisk Prayers", priority = Integer.MAX_VALUE)
public class ObeliskPrayerTask extends PrayerTask
{
    private static int[] constants = new int[5];
    private static String[] strings = new String[1];
    static {
        initConstants();
        initStrings();
    }

    @Inject
    public ObeliskPrayerTask(SquireRennoVel squireRennoVel, TOAConfig config)
    {
        super(squireRennoVel, config);
    }


    @Override
    public boolean isBusy()
    {
        return isReady();
    }


    @Override
    public boolean isReady()
    {
        return toa.isNearestNpcMatching((Predicate<NPC>) npc -> npc.getName().equals(ObeliskPrayerTask.strings[ObeliskPrayerTask.constants[1]]));
    }


    @Override
    public List<Prayer> getPrayers()
    {
        return List.of(getBasePrayer());
    }

    @Override
    public int getRegionId()
    {
        return constants[0];
    }

    @Override
    public FlickMode getFlickMode()
    {
        return FlickMode.FLICK;
    }

    private static void initConstants() {
        ObeliskPrayerTask.constants[0] = -(~0x2021 & 0x60a9) & (~0x428 & 0x7fff);
        ObeliskPrayerTask.constants[1] = (0xbe ^ 0x9b ^ (0x71 ^ 0x65)) & (0x5e ^ 0x37 ^ (0x47 ^ 0x1f) ^ -" ".length());
        ObeliskPrayerTask.constants[2] = " ".length();
        ObeliskPrayerTask.constants[3] = (0x94 ^ 0x9c);
        ObeliskPrayerTask.constants[4] = "  ".length();
    }

    private static void initStrings() {
        ObeliskPrayerTask.strings[ObeliskPrayerTask.constants[1]] = decryptDesString("", "");
    }

    // Decrypts a Base64 DES ciphertext with a key taken from the digest of the second argument
    private static String decryptDesString(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), ObeliskPrayerTask.constants[3]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(ObeliskPrayerTask.constants[4], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
