package src;

import java.util.TimerTask;

/**
 * Timer task that advances the game by one tick each run.
 */
final class SaveTask extends TimerTask {
    SaveTask(BrixCanvas canvas) {
    }

    @Override
    public final void run() {
        try {
            GameMain.instance.tick();
        } catch (Throwable t) {
            BriX4D.startTimer();
        }
    }
}
