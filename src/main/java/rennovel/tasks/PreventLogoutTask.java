package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.client.plugins.fw.Task;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.awt.event.KeyEvent;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import net.runelite.api.Client;

@TaskDesc(name = "Preventing Logout")
public class PreventLogoutTask extends Task
{
    @Inject
    private Client client;

    private static int[] keyCodes;

    private long idleThreshold;

    private double clampDelay(double value) {
        return  Math.max(1.0, Math.min(13000, value));
    }

    private long randomDelay() {
        return (long) clampDelay(Math.round(Math.abs(ThreadLocalRandom.current().nextGaussian()) * 8000));
    }

    private boolean hasIdled()
    {
        // the smaller of keyboard and mouse idle ticks
        int idle = client.getKeyboardIdleTicks();
        if (client.getMouseIdleTicks() < idle)
        {
            idle = client.getMouseIdleTicks();
        }
        return idle >= idleThreshold;
    }

    private void dispatchKeyPresses()
    {
        KeyEvent ev1 = new KeyEvent(
                client.getCanvas(),
                keyCodes[2],
                System.currentTimeMillis(),
                keyCodes[3],
                keyCodes[4]
        );
        client.getCanvas().dispatchEvent(ev1);
        KeyEvent ev2 = new KeyEvent(
                client.getCanvas(),
                keyCodes[5],
                System.currentTimeMillis(),
                keyCodes[1],
                keyCodes[4]
        );
        client.getCanvas().dispatchEvent(ev2);
        KeyEvent ev3 = new KeyEvent(
                client.getCanvas(),
                keyCodes[6],
                System.currentTimeMillis(),
                keyCodes[1],
                keyCodes[4]
        );
        client.getCanvas().dispatchEvent(ev3);
    }

    public boolean run()
    {
        if (hasIdled())
        {
            idleThreshold = randomDelay();
            Executors.newSingleThreadExecutor().submit(this::dispatchKeyPresses);
            return true;
        }
        return false;
    }

    private static void initKeyCodes() {
        keyCodes = new int[7];
        keyCodes[1] = 0;
        keyCodes[2] = KeyEvent.KEY_PRESSED;
        keyCodes[3] = KeyEvent.BUTTON1_DOWN_MASK;
        keyCodes[4] = KeyEvent.VK_BACK_SPACE;
        keyCodes[5] = KeyEvent.KEY_RELEASED;
        keyCodes[6] = KeyEvent.KEY_TYPED;
    }

    static {
        initKeyCodes();
    }
}
