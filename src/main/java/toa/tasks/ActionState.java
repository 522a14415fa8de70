package toa.tasks;

import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.Set;

@Singleton
// Utility class for storing actions to operate on
public class ActionState {
    private final Set<Room> entries = new HashSet<>();
    private Room current;

    public void clear() {
        entries.clear();
        current = null;
    }

    public void enqueue(Room entry) {
        entries.add(entry);
    }

    public Room getCurrent() {
        return current;
    }

    public void setCurrent(Room current) {
        this.current = current;
    }
}
