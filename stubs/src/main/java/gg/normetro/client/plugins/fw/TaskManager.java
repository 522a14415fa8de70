// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package gg.normetro.client.plugins.fw;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.runelite.api.events.GameTick;
import net.runelite.client.eventbus.EventBus;
import net.runelite.client.eventbus.Subscribe;

/**
 * Runs a plugin's tasks on each game tick, by priority, highest first (ties keep their listed
 * order). A blocking task that acted ends the tick's run. An exception in one task is printed and
 * the loop goes on.
 */
public class TaskManager {
	private static final String IDLE = "Idle";

	private final List<Task> tasks = new ArrayList<>();
	private EventBus eventBus;
	private volatile boolean running;
	private volatile String currentTask = IDLE;

	public void start(List<Task> created, EventBus eventBus) {
		stop();
		this.eventBus = eventBus;
		tasks.clear();
		tasks.addAll(created);
		tasks.sort(Comparator.comparingInt((Task t) -> describe(t).priority()).reversed());
		for (Task task : tasks) {
			task.wake();
			task.reset();
			if (describe(task).register()) {
				eventBus.register(task);
			}
		}
		currentTask = IDLE;
		running = true;
		eventBus.register(this);
	}

	public void stop() {
		if (!running) {
			return;
		}
		running = false;
		eventBus.unregister(this);
		for (Task task : tasks) {
			if (describe(task).register()) {
				eventBus.unregister(task);
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	public List<Task> getTasks() {
		return tasks;
	}

	public String getCurrentTask() {
		return currentTask;
	}

	@Subscribe
	public void onGameTick(GameTick tick) {
		for (Task task : new ArrayList<>(tasks)) {
			if (!running) {
				return;
			}
			if (task.sleeping()) {
				continue;
			}
			boolean acted;
			try {
				acted = task.run();
			} catch (Exception | LinkageError e) {
				System.out.println("[task] " + describe(task).name() + " (" + task.getClass().getSimpleName() + ") threw " + e);
				acted = false;
			}
			if (acted) {
				currentTask = describe(task).name();
				if (describe(task).blocking()) {
					return;
				}
			}
		}
	}

	static TaskDesc describe(Task task) {
		for (Class<?> c = task.getClass(); c != null; c = c.getSuperclass()) {
			TaskDesc desc = c.getAnnotation(TaskDesc.class);
			if (desc != null) {
				return desc;
			}
		}
		throw new IllegalStateException(task.getClass() + " has no @TaskDesc");
	}
}
