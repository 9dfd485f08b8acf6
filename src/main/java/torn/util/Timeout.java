package torn.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Runs a task once on the Swing event thread after a delay; starting again while a run is
 * pending starts the delay again.
 */
public class Timeout
{
    private final Timer timer;
    
    public Timeout(int delay, final Runnable task)
    {
        timer = new Timer(delay, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Runs on the event thread, as Swing timers fire there.
                task.run();
            }
        });
        // One run per start, not a repeating tick.
        timer.setRepeats(false);
    }
    
    public void start()
    {
        // Drops a pending run and counts the delay anew, so quick starts give a single run.
        timer.restart();
    }
    
    public void stop()
    {
        timer.stop();
    }
}
