package toa.tasks;

import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.Set;

@Singleton
public class TargetTracker
{
    private Room target;

    private final Set<Room> targets = new HashSet<>();

    public void reset()
    {
        this.targets.clear();
        this.target = null;
    }

    public void setTarget(Room room)
    {
        this.target = room;
    }

    public Room getTarget()
    {
        return target;
    }

    public void addTarget(Room room)
    {
        this.targets.add(room);
    }
}
