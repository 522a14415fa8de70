package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.List;

import net.runelite.api.Actor;
import net.runelite.api.Player;
import net.runelite.api.Prayer;
import net.runelite.api.events.AnimationChanged;
import net.runelite.api.events.NpcSpawned;
import net.runelite.client.eventbus.Subscribe;

@TaskDesc(name = "Handling Elidinis P3 Prayers", priority = Integer.MAX_VALUE, register = true)
public class ElidinisP3PrayerTask extends PrayerTask
{
    private static int[] constants = new int[10];

    static {
        initConstants();
    }

    private Prayer protectPrayer = null;


    @Inject
    public ElidinisP3PrayerTask(SquireRennoVel squireRennoVel, TOAConfig config)
    {
        super(squireRennoVel, config);
    }


    @Override
    public boolean isReady()
    {
        int[] npcIds = new int[ElidinisP3PrayerTask.constants[1]];
        npcIds[ElidinisP3PrayerTask.constants[2]] = ElidinisP3PrayerTask.constants[3];
        npcIds[ElidinisP3PrayerTask.constants[4]] = ElidinisP3PrayerTask.constants[5];
        return toa.isNearestNpcOneOf(npcIds);
    }

    @Override
    public FlickMode getFlickMode()
    {
        return FlickMode.FLICK;
    }


    @Subscribe
    public void onNpcSpawned(final NpcSpawned npcSpawned) {
        if (intsEqual(npcSpawned.getNpc().getId(), ElidinisP3PrayerTask.constants[9])) {
            this.protectPrayer = Prayer.PROTECT_FROM_MISSILES;
        }
    }


    @Override
    public int getRegionId()
    {
        return constants[0];
    }


    @Override
    public List<Prayer> getPrayers()
    {
        if (isNull(protectPrayer))
        {
            return List.of(getBasePrayer());
        }

        return List.of(getBasePrayer(), protectPrayer);
    }

    private static void initConstants() {
        ElidinisP3PrayerTask.constants[0] = ~0x40aa & 0x7dfa;
        ElidinisP3PrayerTask.constants[1] = "  ".length();
        ElidinisP3PrayerTask.constants[2] = (0xe7 ^ 0xb9) & ~(0xdd ^ 0x83);
        ElidinisP3PrayerTask.constants[3] = -(~0x3810 & 0x7a17) & (~0x1000 & 0x7ff7);
        ElidinisP3PrayerTask.constants[4] = " ".length();
        ElidinisP3PrayerTask.constants[5] = (0xffffedff & 0x3ff3);
        ElidinisP3PrayerTask.constants[6] = (0xffffffb1 & 0x267f);
        ElidinisP3PrayerTask.constants[7] = -(0xffffbbe1 & 0x1c9f) & (0xffffbfad & 0x7efe);
        ElidinisP3PrayerTask.constants[8] = -(~0x1410 & 0x1d52) & (~0x90 & 0x2fff);
        ElidinisP3PrayerTask.constants[9] = -(~0x2606 & 0x76ef) & (~0x116 & 0x7fff);
    }

    @Override
    public boolean isBusy() {
        return isReady();
    }


    private static boolean isSame(final Object o, final Object o2) {
        return o == o2;
    }

    private static boolean intsEqual(final int n, final int n2) {
        return n == n2;
    }

    @Subscribe
    public void onAnimationChanged(final AnimationChanged animationChanged) {
        final Actor actor = animationChanged.getActor();
        if (isNonZero(actor instanceof Player ? 1 : 0)) {
            return;
        }
        if (intsEqual(actor.getAnimation(), ElidinisP3PrayerTask.constants[6])) {
            // Alternates between ranged and magic protection
            Prayer prayer;
            if (isSame(this.protectPrayer, Prayer.PROTECT_FROM_MISSILES)) {
                prayer = Prayer.PROTECT_FROM_MAGIC;
            }
            else {
                prayer = Prayer.PROTECT_FROM_MISSILES;
            }
            this.protectPrayer = prayer;
            "".length();
            if ("   ".length() == (0x70 ^ 0x67 ^ (0x3A ^ 0x23)) << "   ".length()) {
                return;
            }
        }
        else if (intsEqual(actor.getAnimation(), ElidinisP3PrayerTask.constants[7])) {
            this.protectPrayer = Prayer.PROTECT_FROM_MISSILES;
            "".length();
            if ((0xB ^ 0x4 ^ (0xFB ^ 0xBB)) > "   ".length()) {
                return;
            }
        }
        else if (intsEqual(actor.getAnimation(), ElidinisP3PrayerTask.constants[8])) {
            this.protectPrayer = Prayer.PROTECT_FROM_MAGIC;
        }
    }


    private static boolean isNull(final Object o) {
        return o == null;
    }

    private static boolean isNonZero(final int n) {
        return n != 0;
    }
}
