package toa.tasks;

import lombok.Value;
import net.runelite.api.Actor;
import net.runelite.api.Prayer;

@Value
final class BaboonAttack
{
	private static boolean isZero(int i)
	{
		return i == 0;
	}

	private static boolean isNull(Object o)
	{
		return o == null;
	}

	private static boolean isNotNull(Object o)
	{
		return o != null;
	}

	private static boolean isSame(Object o, Object o1)
	{
		return o == o1;
	}

	Actor actor;
	Prayer prayer;

	@Override
	public boolean equals(Object o)
	{

		if (isSame(o, this))
		{
			return constants[1] != 0;
		}

		if (isZero(((o instanceof BaboonAttack) ? 1 : 0)))
		{
			return constants[3] != 0;
		}

		final BaboonAttack other = (BaboonAttack) o;
		final Actor actor = getActor();

		final Actor otherActor = other.getActor();

		if (isNull(actor))
		{
			if (isNotNull(otherActor))
			{
				return constants[3] != 0;
			}
		}

		else if (isZero((actor.equals(otherActor) ? 1 : 0)))
		{
			return constants[3] != 0;
		}
		final Prayer prayer = getPrayer();

		final Prayer otherPrayer = other.getPrayer();

		if (isNull(prayer))
		{
			if (isNotNull(otherPrayer))
			{
				return constants[3] != 0;
			}
		}
		else if (isZero((prayer.equals(otherPrayer) ? 1 : 0)))
		{
			return constants[3] != 0;
		}
		return constants[1] != 0;
	}

	@Override
	public int hashCode()
	{
		final int PRIME = constants[0];
		int result = constants[1];
		final Actor actor = getActor();
		result = (result * PRIME) + (actor == null ? constants[2] : actor.hashCode());
		final Prayer prayer = getPrayer();
		result = (result * PRIME) + (prayer == null ? constants[2] : prayer.hashCode());
		return result;
	}

	@Override
	public String toString()
	{
		return "BabboonPrayerHandler.BaboonAttack(baboon=" + getActor() + ", style=" + getPrayer() + ")";
	}

	private static int[] constants;

	static
	{
		initConstants();
	}

	private static void initConstants()
	{
		constants = new int[4];
		constants[0] = 0x58 ^ 8 ^ (0x30 ^ 0x5b);
		constants[1] = 01 ^ 0;
		constants[2] = 0x7d ^ 0x56;
		constants[3] = (0x84 ^ 0x98 ^ (0x44 ^ 0x13)) & (94 + 12 - 30 + 64 ^ 164 + 107 - 208 + 136 ^ -" ".length());
	}
}
