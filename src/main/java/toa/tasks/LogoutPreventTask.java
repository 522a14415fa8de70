package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.client.plugins.fw.Task;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import net.runelite.api.Client;

@TaskDesc(name = "Preventing Logout")
public class LogoutPreventTask extends Task
{
	@Inject
	private Client client;

	private long idleThreshold;

	private double clamp(double time)
	{
		return Math.max(1, Math.min(13000, time));
	}

	@Override
	public boolean run()
	{
		if (isIdle())
		{
			idleThreshold = randomDelay();

			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.submit(this::pressKeys);
			// let the worker thread end once the key presses are sent
			executor.shutdown();

			return true;
		}

		return false;
	}

	private long randomDelay()
	{
		return (long) clamp(Math.round(Math.abs(ThreadLocalRandom.current().nextGaussian()) * 8000));
	}

	private void pressKeys()
	{
		KeyEvent e1 = new KeyEvent(client.getCanvas(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, KeyEvent.VK_BACK_SPACE);
		client.getCanvas().dispatchEvent(e1);
		KeyEvent e2 = new KeyEvent(client.getCanvas(), KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_BACK_SPACE);
		client.getCanvas().dispatchEvent(e2);
		KeyEvent e3 = new KeyEvent(client.getCanvas(), KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_BACK_SPACE);
		client.getCanvas().dispatchEvent(e3);
	}

	private boolean isIdle()
	{
		// ticks since the most recent keyboard or mouse input
		int placeholder = client.getKeyboardIdleTicks();

		placeholder = placeholder < client.getMouseIdleTicks() ? client.getMouseIdleTicks() : placeholder;

		return placeholder >= idleThreshold;
	}
}
