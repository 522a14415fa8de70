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

import net.runelite.api.Actor;
import net.runelite.api.ChatMessageType;
import net.runelite.api.Player;
import net.runelite.api.Prayer;
import net.runelite.api.events.AnimationChanged;
import net.runelite.api.events.ChatMessage;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;

@TaskDesc(name = "Handling Warden Prayers", priority = Integer.MAX_VALUE, register = true)
public class WardenPrayerTask extends PrayerTask
{
    private Prayer prayer;
    private static int[] constants = new int[19];
    private static String[] strings;
    static {
        initConstants();
        initStrings();
    }
    
    private static void initStrings() {
        WardenPrayerTask.strings = new String[WardenPrayerTask.constants[10]];
        WardenPrayerTask.strings[WardenPrayerTask.constants[2]] = decryptDesString("", "");
        WardenPrayerTask.strings[WardenPrayerTask.constants[4]] = decryptDesString("", "");
        WardenPrayerTask.strings[WardenPrayerTask.constants[1]] = decryptEmptyKeyString("", "");
    }

    private static boolean intsEqual(final int n, final int n2) {
        return n == n2;
    }

    @Override
    public boolean isReady() {
        int[] nearestIds = new int[WardenPrayerTask.constants[1]];
        nearestIds[WardenPrayerTask.constants[2]] = WardenPrayerTask.constants[3];
        nearestIds[WardenPrayerTask.constants[4]] = WardenPrayerTask.constants[5];
        if (isNotNull(NPCs.getNearest(nearestIds))) {
            return WardenPrayerTask.constants[4] != 0;
        }
        int[] npcIds = new int[WardenPrayerTask.constants[6]];
        npcIds[WardenPrayerTask.constants[2]] = WardenPrayerTask.constants[7];
        npcIds[WardenPrayerTask.constants[4]] = WardenPrayerTask.constants[8];
        npcIds[WardenPrayerTask.constants[1]] = WardenPrayerTask.constants[9];
        npcIds[WardenPrayerTask.constants[10]] = WardenPrayerTask.constants[11];
        npcIds[WardenPrayerTask.constants[12]] = WardenPrayerTask.constants[13];
        npcIds[WardenPrayerTask.constants[14]] = WardenPrayerTask.constants[15];
        return this.toa.isNearestNpcOneOf(npcIds);
    }


    @Inject
    public WardenPrayerTask(SquireRennoVel squireRennoVel, TOAConfig config)
    {
        super(squireRennoVel, config);
    }

    private static boolean isNonZero(final int n) {
        return n != 0;
    }

    @Override
    public FlickMode getFlickMode()
    {
        return FlickMode.FLICK;
    }

    // Decrypts a Base64 ciphertext with a key made from the full digest of the second argument
    private static String decryptEmptyKeyString(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(WardenPrayerTask.constants[1], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static boolean isNotSame(final Object o, final Object o2) {
        return o != o2;
    }


    @Override
    public int getRegionId()
    {
        return constants[0];
    }


    @Override
    public List<Prayer> getPrayers()
    {
        if (isNull(prayer))
        {
            return List.of(getBasePrayer());
        }
        return List.of(getBasePrayer(), prayer);
    }

    private static boolean isNotNull(final Object o) {
        return o != null;
    }

    // Decrypts a Base64 DES ciphertext with a key taken from the digest of the second argument
    private static String decryptDesString(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), WardenPrayerTask.constants[18]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(WardenPrayerTask.constants[1], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Subscribe
    public void onChatMessage(final ChatMessage chatMessage) {
        if (isNotSame(chatMessage.getType(), ChatMessageType.GAMEMESSAGE)) {
            return;
        }
        final String message = chatMessage.getMessage();
        if (isNonZero(message.contains(WardenPrayerTask.strings[WardenPrayerTask.constants[2]]) ? 1 : 0)) {
            this.prayer = Prayer.PROTECT_FROM_MELEE;
            "".length();
            if (-"  ".length() > 0) {
                return;
            }
        }
        else if (isNonZero(message.contains(WardenPrayerTask.strings[WardenPrayerTask.constants[4]]) ? 1 : 0)) {
            this.prayer = Prayer.PROTECT_FROM_MAGIC;
            "".length();
            if ("   ".length() == (0x3E ^ 0x77 ^ (0xAA ^ 0xB0) ^ -" ".length())) {
                return;
            }
        }
        else if (isNonZero(message.contains(WardenPrayerTask.strings[WardenPrayerTask.constants[1]]) ? 1 : 0)) {
            this.prayer = Prayer.PROTECT_FROM_MISSILES;
        }
    }

    private static void initConstants() {
        WardenPrayerTask.constants[0] = ~0xaa & 0x3bfa;
        WardenPrayerTask.constants[1] = "  ".length();
        WardenPrayerTask.constants[2] = (37 + 75 - 110 + 143 ^ 162 + 139 - 150 + 29) & (8 + 12 - -62 + 105 ^ 122 + 43 - 142 + 135 ^ -" ".length());
        WardenPrayerTask.constants[3] = -(~0x2c71 & 0x3c77) & (~0x4200 & 0x7fff);
        WardenPrayerTask.constants[4] = " ".length();
        WardenPrayerTask.constants[5] = ~0x5004 & 0x7dff;
        WardenPrayerTask.constants[6] = (0x2a ^ 0x2c);
        WardenPrayerTask.constants[7] = ~0x4016 & 0x6dff;
        WardenPrayerTask.constants[8] = ~0x1211 & 0x3ffb;
        WardenPrayerTask.constants[9] = ~0x1214 & 0x3fff;
        WardenPrayerTask.constants[10] = "   ".length();
        WardenPrayerTask.constants[11] = ~0x5000 & 0x7dec;
        WardenPrayerTask.constants[12] = (0xb1 ^ 0xb5);
        WardenPrayerTask.constants[13] = ~0x5000 & 0x7ded;
        WardenPrayerTask.constants[14] = (0x3C ^ 0x39);
        WardenPrayerTask.constants[15] = (0xfffffdff & 0x2fee);
        WardenPrayerTask.constants[16] = (0xfffff5bd & 0x2fbe);
        WardenPrayerTask.constants[17] = -(0xfe ^ 0xbd) & (~0 & 0x25ff);
        WardenPrayerTask.constants[18] = (0xa ^ 2);
    }


    private static boolean isNull(Object o)
    {
        return o == null;
    }

    @Subscribe
    public void onAnimationChanged(final AnimationChanged animationChanged) {
        final Actor actor = animationChanged.getActor();
        if (isNonZero(actor instanceof Player ? 1 : 0)) {
            return;
        }
        if (intsEqual(actor.getAnimation(), WardenPrayerTask.constants[16])) {
            this.prayer = Prayer.PROTECT_FROM_MISSILES;
            "".length();
            if (" ".length() < 0) {
                return;
            }
        }
        else if (intsEqual(actor.getAnimation(), WardenPrayerTask.constants[17])) {
            this.prayer = Prayer.PROTECT_FROM_MAGIC;
        }
    }
}
