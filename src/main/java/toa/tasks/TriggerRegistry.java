package toa.tasks;

import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.Set;

@Singleton
public class TriggerRegistry
{
	/**
	 * A set, so adding an equal room twice keeps a single entry.
	 */
	private final Set<Room> pending = new HashSet<>();
	private Room current;

	// Return the current active trigger
	public Room getCurrent()
	{
		return current;
	}

	// Add a room to the pending triggers
	public void addPending(Room room)
	{
		pending.add(room);
	}
	
	/**
	 * Afterwards getCurrent returns null until setCurrent is called.
	 */
	public void reset()
	{
		pending.clear();
		current = null;
	}
	
	// Explicitly set the current trigger
	public void setCurrent(Room current)
	{
		this.current = current;
	}
}
