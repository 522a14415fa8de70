package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;

import net.runelite.api.NPC;
import net.runelite.api.Prayer;

@TaskDesc(
        name = "Handling Obelisk Prayers",
        priority = Integer.MAX_VALUE
)
public class ObeliskPrayers extends PrayerTask {

    private static String[] strings;
    private static int[] constants;

    @Override
    public PrayerMode getPrayerMode() {
        return PrayerMode.FLICK;
    }

    private static void initConstants() {
        constants = new int[3];
        constants[0] = 15184;
        constants[1] = 0;
        constants[2] = 1;
    }

    private static void initStrings() {
        strings = new String[constants[2]];
        strings[constants[1]] = xorDecode("", "");
    }

    @Override
    public boolean shouldPray() {
        return plugin.isNearestNpcMatching((Predicate<NPC>) npc -> npc.getName().equals(strings[constants[1]]));
    }

    @Inject
    public ObeliskPrayers(SquireRennoVel toa, TOAConfig config) {
        super(toa, config);
    }

    static {
        initConstants();
        initStrings();
    }

    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[1];

        char[] chars = encoded.toCharArray();
        int length = chars.length;

        for (int i = constants[1]; isLess(i, length); ++i) {
            char current = chars[i];
            builder.append((char) (current ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }

        return String.valueOf(builder);
    }

    @Override
    public List<Prayer> getPrayers() {
        return List.of(
                getCombatPrayer()
        );
    }

    @Override
    public int getMapRegion() {
        return constants[0];
    }

    private static boolean isLess(int value, int limit) {
        return value < limit;
    }

    @Override
    public boolean shouldRun() {
        return shouldPray();
    }
}
