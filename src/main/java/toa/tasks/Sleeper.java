package toa.tasks;

import gg.normetro.client.plugins.fw.Task;
import gg.normetro.client.plugins.fw.TaskDesc;

import javax.inject.Singleton;

/**
 * Holds every lower-priority task while a delay is pending: run() returns true, and so blocks the
 * cycle, once per tick until the delay is used up. Its priority sits above the tasks that ask for
 * a hold (dodges at 50 and 30, the P1 warden attack at 10) and below the supply tasks (85 and up).
 */
@TaskDesc(name = "Sleeping", priority = 75, blocking = true)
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
