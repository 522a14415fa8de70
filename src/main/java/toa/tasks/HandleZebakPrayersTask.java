package toa.tasks;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.List;
import java.util.function.Predicate;

import javax.inject.Inject;

import net.runelite.api.NPC;
import net.runelite.api.Prayer;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.api.events.ProjectileSpawned;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.client.Static;

@TaskDesc(name = "Handling zebak prayers", priority = Integer.MAX_VALUE, register = true)
public class HandleZebakPrayersTask extends PrayerTask
{
    private static final int GRAPHIC_ID = 377;

    private static boolean isNull(Object obj) { return obj == null; }
    private static boolean isEqual(int one, int two) { return one == two; }
    private static boolean isNonZero(int val) { return val != 0; }
    private static boolean isGreater(int one, int two) { return one > two; }

    private Prayer protectionPrayer = Prayer.PROTECT_FROM_MISSILES;

    @Inject
    public HandleZebakPrayersTask(SquireRennoVel plugin, TOAConfig config)
    {
        super(plugin, config);
    }

    @Override
    public boolean shouldPray()
    {
        return plugin.isNearestNpcMatching((Predicate<NPC>) npc ->
                isEqual(npc.getId(), 11730) || isEqual(npc.getId(), 11732));
    }

    @Override
    public boolean shouldRun()
    {
        return true;
    }

    @Override
    public int getMapRegion()
    {
        return 15700;
    }

    private int graphicsTick;

    @Subscribe
    public void onGraphicsObjectCreated(GraphicsObjectCreated e)
    {
        if (isEqual(e.getGraphicsObject().getId(), GRAPHIC_ID))
        {
            graphicsTick = Static.getClient().getTickCount() + 2;
        }
    }

    @Subscribe
    public void onProjectileSpawned(ProjectileSpawned e)
    {
        if (isEqual(e.getProjectile().getId(), WorldState.MAGIC_PROJECTILE_ID))
        {
            protectionPrayer = Prayer.PROTECT_FROM_MAGIC;
        }
        else if (isNonZero(WorldState.RANGED_PROJECTILE_IDS.contains(e.getProjectile().getId()) ? 1 : 0))
        {
            protectionPrayer = Prayer.PROTECT_FROM_MISSILES;
        }
    }

    @Override
    public List<Prayer> getPrayers()
    {
        NPC zebak = plugin.getNearestNpc();
        if (isNull(zebak))
        {
            return List.of(getCombatPrayer(), protectionPrayer);
        }

        // health as a percentage of the health bar
        int adjustedHealth = zebak.getHealthRatio() * 100 / zebak.getHealthScale();
        if (isEqual(Static.getClient().getTickCount(), graphicsTick) && isGreater(adjustedHealth, 25))
        {
            return List.of(getCombatPrayer(), Prayer.PROTECT_FROM_MAGIC);
        }

        return List.of(getCombatPrayer(), protectionPrayer);
    }

    @Override
    public PrayerMode getPrayerMode()
    {
        return PrayerMode.FLICK;
    }
}
