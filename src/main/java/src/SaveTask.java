package src;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task that advances the game by one tick each run, then cancels the Timer that ran it.
 */
final class SaveTask extends TimerTask {
    private final Timer timer;

    SaveTask(BrixCanvas canvas, Timer timer) {
        this.timer = timer;
    }

    @Override
    public final void run() {
        try {
            GameMain.instance.tick();
        } catch (Throwable t) {
            BriX4D.startTimer();
        }
        timer.cancel();
    }
}
