package toa.tasks;

import gg.normetro.client.plugins.fw.Task;
import gg.normetro.client.plugins.fw.TaskDesc;

import javax.inject.Singleton;

/**
 * Holds every lower-priority task while a delay is pending: run() returns true, and so blocks the
 * cycle, once per tick until the delay is used up. It is the attack delay: its priority sits just
 * above the attacks (10), so the dodges and upkeep above it go on while it holds.
 */
@TaskDesc(name = "Sleeping", priority = 11, blocking = true)
@Singleton
public class Sleeper extends Task
{
	private static int ticks;

	public static void pause(int n)
	{
		ticks = n;
	}

	public static void forceStop()
	{
		ticks = 0;
	}

	// Asked by another task (sleeper.sleep(n)): hold everything below, rather than sit out itself
	@Override
	public void sleep(int n)
	{
		pause(n);
	}

	// A new run starts with no hold
	@Override
	public void reset()
	{
		forceStop();
	}

	@Override
	public boolean run()
	{
		if (ticks <= 0)
		{
			return false;
		}
		ticks--;
		return true;
	}
}
