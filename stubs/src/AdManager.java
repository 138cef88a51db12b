package src;

/**
 * Stand-in for the outside ad service that ExitTask stops before the app closes. It shows no ad,
 * so stop does nothing.
 */
public final class AdManager {
    public static final AdManager instance = new AdManager();

    public final void stop() {
    }
}
