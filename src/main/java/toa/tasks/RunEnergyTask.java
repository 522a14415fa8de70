package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.client.plugins.fw.Task;
import gg.normetro.client.plugins.fw.TaskDesc;

import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Turning on run", priority = Integer.MAX_VALUE)
public class RunEnergyTask extends Task {

    private static int[] constants;
    protected final SquireRennoVel rennoVel;

    @Inject
    public RunEnergyTask(SquireRennoVel rennoVel) {
        this.rennoVel = rennoVel;
    }

    @Override
    public boolean run() {
        if (this.rennoVel.isEnabled()) {
            return false;
        }
        if (Movement.getRunEnergy() > constants[1] && !Movement.isRunEnabled()) {
            Movement.toggleRun();
            return true;
        }
        return false;
    }
    
    private static void initIntConstants() {
        (constants = new int[3])[0] = (0xa5 ^ 0x8b) & ~(0x13 ^ 0x3d);
        constants[1] = 0x30 ^ 0x12 ^ (0x96 ^ 0xbe);
        constants[2] = " ".length();
    }
    
    static {
		initIntConstants();
	}
}
