package toa.tasks;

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

    private static int[] intTable;

    static
    {
        initIntTable();
    }
    @Inject
    private Client client;
    private long nextKeyTime;

    private static boolean lessThan(int n, int n2)
    {
        return n < n2;
    }

    private boolean isIdle()
    {
        // Smaller of keyboard and mouse idle ticks, compared against the current threshold
        int n = this.client.getKeyboardIdleTicks();
        if (lessThan(this.client.getMouseIdleTicks(), n))
        {
            n = this.client.getMouseIdleTicks();
        }
        if (isNonNegative(compareLong(n, this.nextKeyTime)))
        {
            return (intTable[0] & 1) != 0;
        }
        return (intTable[1]
            & 1) != 0;
    }

    private long nextRandomDelay()
    {
        return (long) this.clampDelay(Math.round(Math.abs(ThreadLocalRandom.current().nextGaussian()) * 8000.0));
    }

    private double clampDelay(double value)
    {
        return Math.max(1.0, Math.min(13000.0, value));
    }

    private static boolean isNonZero(int n)
    {
        return n != 0;
    }

    private static boolean isNonNegative(int n)
    {
        return n >= 0;
    }

    private static int compareLong(long l, long l2)
    {
        return (l < l2) ? -1 : ((l == l2) ? 0 : 1);
    }

    // Dispatches a backspace press, release and typed event to the game canvas
    private void sendKeyEvents()
    {
        KeyEvent event = new KeyEvent(this.client.getCanvas(), intTable[2], System.currentTimeMillis(),
            intTable[3],
            intTable[4]);
        this.client.getCanvas().dispatchEvent(event);
        KeyEvent event2 = new KeyEvent(this.client.getCanvas(), intTable[5], System.currentTimeMillis(),
            intTable[1],
            intTable[4]);
        this.client.getCanvas().dispatchEvent(event2);
        KeyEvent event3 = new KeyEvent(this.client.getCanvas(), intTable[6],
            System.currentTimeMillis(), intTable[1],
            intTable[4]);
        this.client.getCanvas().dispatchEvent(event3);
    }

    private static void initIntTable()
    {
        intTable = new int[7];
        intTable[0] = " ".length();
        intTable[1] = 0;
        intTable[2] = 401;
        intTable[3] = 1024;
        intTable[4] = 8;
        intTable[5] = 402;
        intTable[6] = 400;
    }

    public boolean run()
    {
        if (isNonZero(this.isIdle() ? 1 : 0))
        {
            this.nextKeyTime = this.nextRandomDelay();
            Executors.newSingleThreadExecutor().submit((Runnable) this::sendKeyEvents);
            return intTable[0] != 0;
        }
        return intTable[1] != 0;
    }
}
