/*
 * Holds an Actor and the Prayer tied to its attack in final fields and compares instances by
 * value. equals and hashCode read both fields through their getters and share a static int table
 * filled once when the class loads. So two instances holding equal actors and equal prayers
 * compare equal and hash alike.
 */
package toa.tasks;

import net.runelite.api.Actor;
import net.runelite.api.Prayer;

final class BabboonAttack
{
    private final Actor actor;
    private final Prayer prayer;

    public BabboonAttack(Actor actor, Prayer prayer)
    {
        this.actor = actor;
        this.prayer = prayer;
    }

    private static boolean isNotNull(Object object)
    {
        return null != object;
    }

    @Override
    public int hashCode()
    {
        // The hash is folded as result times 59 plus each field's hash, using 43 for a null field;
        // with both fields null it gives (1*59+43)*59+43 = 6061.
        final int PRIME = constants[0];

        int result = constants[1];
        Actor actor = this.getActor();
        result = result * PRIME + (isNull(actor) ? constants[2] : actor.hashCode());
        Prayer prayer = this.getPrayer();
        result = result * PRIME + (isNull(prayer) ? constants[2] : prayer.hashCode());
        return result;
    }

    private static boolean isZero(int compareResult)
    {
        return 0 == compareResult;
    }

    private static boolean isSame(Object o, Object o1)
    {
        return o == o1;
    }

    public Actor getActor()
    {
        return this.actor;
    }

    @Override
    public String toString()
    {
        return "BabboonPrayerHandler.BaboonAttack(baboon=" + this.getActor() + ", style=" + this.getPrayer() +
               ")";
    }

    private static boolean isNull(Object object)
    {
        return null == object;
    }

    /**
     * This must run before any hashCode or equals call, since both index this table; the static
     * block below runs it at class load.
     */
    private static void initConstants()
    {
        constants = new int[4];
        constants[0] = 59;
        constants[1] = 1;
        constants[2] = 43;
        constants[3] = 0;
    }

    private static int[] constants;

    public Prayer getPrayer()
    {
        return this.prayer;
    }

    static
    {
        initConstants();
    }

    @Override
    public boolean equals(Object o)
    {
        if (isSame(o, this))
        {
            // constants[1] is 1, so this returns true; constants[3] is 0, so the other returns
            // give false.
            return constants[1] != 0;
        }
        else if (isZero(o instanceof BabboonAttack ? 1 : 0))
        {
            return constants[3] != 0;
        }
        else
        {
            BabboonAttack other = (BabboonAttack) o;
            Actor actor = this.getActor();
            Actor otherActor = other.getActor();
            // Two null actors count as equal; a null on only one side ends in false.
            if (isNull(actor))
            {
                if (isNotNull(otherActor))
                {
                    return constants[3] != 0;
                }
            }
            else if (isZero(actor.equals(otherActor) ? 1 : 0))
            {
                return constants[3] != 0;
            }

            Prayer prayer = this.getPrayer();
            Prayer otherStyle = other.getPrayer();
            if (isNull(prayer))
            {
                if (isNotNull(otherStyle))
                {
                    return constants[3] != 0;
                }
            }
            else if (isZero(prayer.equals(otherStyle) ? 1 : 0))
            {
                return constants[3] != 0;
            }

            // Reached only when both actors and both prayers match.
            return constants[1] != 0;
        }
    }
}
