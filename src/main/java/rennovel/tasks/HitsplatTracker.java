/*
 * Totals the local player's own hitsplat damage on a single NPC, counting only hits that land
 * while the player's animation is 7642 and starting again from zero whenever a different NPC is
 * hit. getDamageFor returns that total only for the tracked NPC, and setDamage lets a caller
 * overwrite it.
 */
package rennovel.tasks;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.runelite.api.Actor;
import net.runelite.api.Client;
import net.runelite.api.Hitsplat;
import net.runelite.api.NPC;
import net.runelite.api.events.HitsplatApplied;
import net.runelite.client.eventbus.Subscribe;

@Singleton
public class HitsplatTracker {
    private NPC target;
    private int damage;
    private static final int idleAnimation = 7642;
    @Inject
    protected Client client;

    @Subscribe
    public void onHitsplatApplied(HitsplatApplied event) {
        Actor actor = event.getActor();
        Hitsplat hitsplat = event.getHitsplat();
        // Any actor other than the local player is cast to NPC.
        if (isNonZero(hitsplat.isMine() ? 1 : 0) && !isSame(actor, client.getLocalPlayer())) {
            NPC npc = (NPC) actor;
            if (isNull(npc)) {
                return;
            }

            // Hits that land during any other animation are dropped without changing target or
            // damage.
            if (isNotEqual(client.getLocalPlayer().getAnimation(), idleAnimation)) {
                return;
            }

            // damage restarts from zero whenever the target changes
            if (isNotSame(target, npc)) {
                target = npc;
                damage = 0;
            }

            // Example: hits of 30 and 25 on one NPC give 55; a following hit of 10 on another NPC
            // gives 10.
            damage += hitsplat.getAmount();
        }
    }

    public int getDamageFor(NPC npc) {
        // Identity comparison, so any NPC other than the last one hit gets 0.
        if (isSame(npc, target)) {
            return damage;
        }
        return 0;
    }

    public int getDamage() {
        return damage;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }

    private static boolean isNonZero(int value)
    {
        return value != 0;
    }

    private static boolean isNotEqual(int left, int right)
    {
        return left != right;
    }

    private static boolean isSame(Object left, Object right)
    {
        return left == right;
    }

    private static boolean isNull(Object value)
    {
        return value == null;
    }

    private static boolean isNotSame(Object left, Object right)
    {
        return left != right;
    }
}
