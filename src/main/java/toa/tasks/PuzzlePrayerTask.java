package toa.tasks;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.List;

import javax.inject.Inject;

import net.runelite.api.Prayer;

@TaskDesc(name = "Puzzle Prayer Handler", priority = 100)
public class PuzzlePrayerTask extends PrayerTask
{
	/**
	 * Index 0 holds the region id and index 1 a flag; both are set once when the class loads.
	 */
	private static int[] constants29;

	@Inject
	public PuzzlePrayerTask(SquireRennoVel toa, TOAConfig config)
	{
		super(toa, config);
	}

	@Override
	public boolean isReady()
	{
		// Index 1 is 1 after initialization, so this task always reports ready.
		return constants29[1] != 0;
	}

	@Override
	public List<Prayer> getPrayers()
	{
		return List.of(Prayer.PROTECT_FROM_MISSILES);
	}

	@Override
	public int getRegionId()
	{
		return constants29[0];
	}

	private static void initConstants29() {
		constants29 = new int[2];
		constants29[0] = 14162;
		// One-character string, so the flag is 1 and isReady and isBusy return true.
		constants29[1] = " ".length();
	}

	@Override
	public boolean isBusy()
	{
		return constants29[1] != 0;
	}

	@Override
	public FlickMode getFlickMode() {
		return FlickMode.FLICK;
	}

	private static void clinit() {
		initConstants29();
	}

	static {
		// Runs at class load, so constants29 is filled before any getter indexes it.
		clinit();
	}
}
