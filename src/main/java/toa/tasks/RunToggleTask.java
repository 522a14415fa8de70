package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.client.plugins.fw.Task;
import gg.normetro.client.plugins.fw.TaskDesc;

import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Turning on run", priority = 2147483647)
public class RunToggleTask extends Task {
    protected final SquireRennoVel plugin;

    @Inject
    public RunToggleTask(SquireRennoVel plugin) {
        this.plugin = plugin;
    }

    public boolean run() {
        if (plugin.getAutoEnabled()) {
            return false;
        }

        if (Movement.getRunEnergy() > 10 && !Movement.isRunEnabled()) {
            Movement.toggleRun();
            return true;
        }

        return false;
    }
}
