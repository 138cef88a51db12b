/*
 * Timer callback that closes the MIDlet. It first stops the ad manager if the splash screen is
 * active. If anything throws, it prints the error and still requests destruction.
 */
package src;

import java.util.TimerTask;

final class ExitTask extends TimerTask {
    public final void run() {
        try {
            if (SplashScreen.active) {
                AdManager.instance.stop();
            }
            BriX4D.midlet.notifyDestroyed();
        }
        catch (Throwable e) {
            System.out.println(new StringBuffer().append("Error in IASDK.exitAPP ").append(e).toString());
            BriX4D.midlet.notifyDestroyed();
        }
    }
}
