// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package gg.normetro.client.plugins;

import com.google.inject.Injector;
import gg.normetro.client.Squire;
import gg.normetro.client.plugins.fw.Task;
import gg.normetro.client.plugins.fw.TaskManager;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import javax.inject.Inject;
import net.runelite.client.eventbus.EventBus;
import net.runelite.client.plugins.Plugin;

/**
 * A plugin of the client's framework: on start it creates the classes of tasks() through its
 * injector and runs them each game tick until it is stopped.
 */
public abstract class SquirePlugin extends Plugin {
	private final TaskManager manager = new TaskManager();
	@Inject
	private Injector injector;
	@Inject
	private EventBus bus;
	private Instant started;
	private boolean paintDisabled;
	private boolean running;

	protected abstract void onStart();

	protected abstract void onStop();

	protected abstract Class<?>[] tasks();

	@Override
	protected void startUp() throws Exception {
		started = Instant.now();
		running = true;
		Squire.setRunning(this);
		onStart();
		List<Task> created = new ArrayList<>();
		for (Class<?> type : tasks()) {
			created.add((Task) injector.getInstance(type));
		}
		manager.start(created, bus);
	}

	@Override
	protected void shutDown() throws Exception {
		forceStop();
	}

	/** Stops the script; safe to call from inside a task and more than once. */
	public void forceStop() {
		if (!running) {
			return;
		}
		running = false;
		manager.stop();
		Squire.setRunning(null);
		onStop();
	}

	public TaskManager getManager() {
		return manager;
	}

	public Instant getStarted() {
		return started;
	}

	public boolean isPaintDisabled() {
		return paintDisabled;
	}

	public void setPaintDisabled(boolean paintDisabled) {
		this.paintDisabled = paintDisabled;
	}
}
