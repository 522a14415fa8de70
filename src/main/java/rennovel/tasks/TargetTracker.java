/*
 * Holds the current target Room and a set of rooms recorded by track; the set ignores duplicates,
 * and reset empties both and drops the target.
 */
package rennovel.tasks;

import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.Set;

@Singleton
public class TargetTracker
{
    private Room target;
    private final Set<Room> targets = new HashSet<>();

    public void track(Room room)
    {
        targets.add(room);
    }

    public Room getTarget()
    {
        return target;
    }

    public void setTarget(Room room)
    {
        this.target = room;
    }

    public void reset()
    {
        targets.clear();
        target = null;
    }
}
