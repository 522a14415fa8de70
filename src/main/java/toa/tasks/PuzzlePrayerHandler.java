/*
 * Sets up a prayer task that flicks Protect from Missiles, bound to map region 14162. Because
 * shouldRun and shouldPray both always return true, when it actually prays is decided by the
 * PrayerTask base class.
 */
package toa.tasks;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.List;

import javax.inject.Inject;

import net.runelite.api.Prayer;

@TaskDesc(name = "Puzzle Prayer Handler", priority = 100)
public class PuzzlePrayerHandler extends PrayerTask
{
	@Inject
	public PuzzlePrayerHandler(SquireRennoVel toa, TOAConfig config)
	{
		super(toa, config);
	}

	@Override
	public List<Prayer> getPrayers()
	{
		return List.of(Prayer.PROTECT_FROM_MISSILES);
	}

	@Override
	public PrayerMode getPrayerMode()
	{
		return PrayerMode.FLICK;
	}

	@Override
	public int getMapRegion()
	{
		return 14162;
	}

	@Override
	public boolean shouldRun()
	{
		return true;
	}

	@Override
	public boolean shouldPray()
	{
		return true;
	}
}
