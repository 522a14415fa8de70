/*
 * Adds up the damage of the local player's own hitsplats on one NPC at a time, and counts only
 * hits that land while the local player shows a fixed animation. The event bus calls
 * onHitsplatApplied, which moves to a new target and restarts the sum whenever a counted hit lands
 * on a different NPC. getDamageFor reports the sum only for that current target. setDamageTotal
 * lets callers overwrite the running sum.
 */
package toa.tasks;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.runelite.api.Actor;
import net.runelite.api.Client;
import net.runelite.api.Hitsplat;
import net.runelite.api.NPC;
import net.runelite.api.events.HitsplatApplied;
import net.runelite.client.eventbus.Subscribe;

@Singleton
public class HitsplatTracker
{
    private NPC target;
    private int damageTotal;

    @Inject
    protected Client client;

    public void setDamageTotal(int damageTotal)
    {
        this.damageTotal = damageTotal;
    }

    @Subscribe
    public void onHitsplatApplied(HitsplatApplied applied)
    {
        Actor actor = applied.getActor();
        Hitsplat hitsplat = applied.getHitsplat();
        // Only hitsplats that are the local player's own, on an actor other than the local player,
        // go further; isMine is turned into 1 or 0 for nonZero.
        if (nonZero(hitsplat.isMine() ? 1 : 0)
                && !same(actor, client.getLocalPlayer()))
        {
            NPC npc = (NPC) actor;
            if (isNull(npc))
            {
                return;
            }
            if (notEqual(client.getLocalPlayer().getAnimation(), REQUIRED_ANIMATION))
            {
                return;
            }
            // A counted hit on a different NPC replaces target and resets the sum to constants[0]
            // before the amount is added, so the total never mixes two NPCs.
            if (notSame(target, npc))
            {
                target = npc;
                damageTotal = constants[0];
            }
            damageTotal += hitsplat.getAmount();
        }
    }

    private static boolean same(Object object, Object object2) {
        return object == object2;
    }

    private static boolean notEqual(int n, int n2) {
        return n != n2;
    }

    public int getDamageTotal()
    {
        return damageTotal;
    }

    public int getDamageFor(NPC npc1)
    {
        // Compares by reference, so any NPC instance other than the tracked target gets 0.
        return same(npc1, target) ? damageTotal : 0;
    }
    private static boolean nonZero(int n) {
        return n != 0;
    }
    private static final int REQUIRED_ANIMATION = 7642;
    private static int[] constants;

    static {
        initConstants();
    }
    private static boolean isNull(Object object) {
        return object == null;
    }

    private static boolean notSame(Object object, Object object2) {
        return object != object2;
    }
    private static void initConstants()
    {
        constants = new int[2];
        constants[0] = (1 ^ 6 ^ (0x1A ^ 0x1D)) & (0x14 ^ 0x18 ^ (0x34 ^ 0x37) ^ -" ".length());
        constants[1] = 7642;
    }
}
