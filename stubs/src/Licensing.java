package src;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside licence service that SplashScreen asks after the logos. The real
 * service can't be had here, so this one always refuses: check returns a non-zero value and the
 * caller closes the app.
 */
public final class Licensing {
    public static final Licensing sdk = new Licensing();

    public final byte check(MIDlet midlet) {
        return 1;
    }
}
