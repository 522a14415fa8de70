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

import net.runelite.api.Actor;
import net.runelite.api.ChatMessageType;
import net.runelite.api.Player;
import net.runelite.api.Prayer;
import net.runelite.api.events.AnimationChanged;
import net.runelite.api.events.ChatMessage;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;

@TaskDesc(
        name = "Handling Warden Prayers",
        register = true,
        priority = Integer.MAX_VALUE
)
public class WardenPrayers extends PrayerTask {

    private static int[] constants;
    private Prayer protectionPrayer;
    private static String[] strings;

    private static void initStrings() {
        strings = new String[constants[10]];
        strings[constants[2]] = decrypt("", "mmXOR");
        strings[constants[4]] = xorDecode("", "");
        strings[constants[1]] = xorDecode("", "");
    }

    private static boolean isEqual(int first, int second) {
        return first == second;
    }

    @Override
    public PrayerMode getPrayerMode() {
        return PrayerMode.FLICK;
    }

    private static void initConstants() {
        constants = new int[18];
        constants[0] = 15184;
        constants[1] = 2;
        constants[2] = 0;
        constants[3] = 11770;
        constants[4] = 1;
        constants[5] = 11771;
        constants[6] = 6;
        constants[7] = 11753;
        constants[8] = 11754;
        constants[9] = 11755;
        constants[10] = 3;
        constants[11] = 11756;
        constants[12] = 4;
        constants[13] = 11757;
        constants[14] = 5;
        constants[15] = 11758;
        constants[16] = 9660;
        constants[17] = 9661;
    }

    @Subscribe
    public void onAnimationChanged(AnimationChanged event) {
        Actor actor = event.getActor();

        if (isTrue(actor instanceof Player ? 1 : 0)) return;

        if (isEqual(actor.getAnimation(), constants[16])) {
            protectionPrayer = Prayer.PROTECT_FROM_MISSILES;
        } else if (isEqual(actor.getAnimation(), constants[17])) {
            protectionPrayer = Prayer.PROTECT_FROM_MAGIC;
        }
    }

    @Override
    public int getMapRegion() {
        return constants[0];
    }

    private static boolean isNull(Object value) {
        return value == null;
    }

    @Override
    public boolean shouldRun() {
        return shouldPray();
    }

    @Inject
    public WardenPrayers(SquireRennoVel toa, TOAConfig config) {
        super(toa, config);
    }

    private static String decrypt(String encoded, String secret) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            final Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(constants[1], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<Prayer> getPrayers() {
        if (isNull(protectionPrayer)) {
            return List.of(getCombatPrayer());
        }

        return List.of(
                getCombatPrayer(),
                protectionPrayer
        );
    }

    @Override
    public boolean shouldPray() {
        if (isNotNull(NPCs.getNearest(constants[3], constants[5]))) {
            return constants[4] != 0;
        }

        return plugin.isNpcIdIn(new int[]{constants[7], constants[8],
                constants[9], constants[11], constants[13], constants[15]});
    }

    private static String xorDecode(String s, String k) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChar = k.toCharArray();
        int j = constants[2];
        for (char c : s.toCharArray()) {
            sb.append((char) (c ^ keyChar[j % keyChar.length]));
            ++j;
        }
        return String.valueOf(sb);
    }

    static {
        initConstants();
        initStrings();
    }

    @Subscribe
    public void onChatMessage(ChatMessage event) {
        if (isDifferent(event.getType(), ChatMessageType.GAMEMESSAGE)) return;

        String msg = event.getMessage();

        if (isTrue(msg.contains(strings[constants[2]]) ? 1 : 0)) {
            protectionPrayer = Prayer.PROTECT_FROM_MELEE;
        } else if (isTrue(msg.contains(strings[constants[4]]) ? 1 : 0)) {
            protectionPrayer = Prayer.PROTECT_FROM_MAGIC;
        } else if (isTrue(msg.contains(strings[constants[1]]) ? 1 : 0)) {
            protectionPrayer = Prayer.PROTECT_FROM_MISSILES;
        }
    }

    private static boolean isTrue(int value) {
        return value != 0;
    }

    private static boolean isNotNull(Object value) {
        return value != null;
    }

    private static boolean isDifferent(Object first, Object second) {
        return first != second;
    }
}
