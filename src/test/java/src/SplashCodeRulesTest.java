/*
 * Checks SplashScreen's private generateCode by swapping GameUtils' shared Random for one with
 * scripted digits and calling the method by reflection.
 */
package src;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.Test;

public class SplashCodeRulesTest {
    /** Hands out the given digits 1..9 as the game's random numbers, one per nextInt(9). */
    private static final class Digits extends Random {
        private final String digits;
        private int next = 0;

        Digits(String digits) {
            this.digits = digits;
        }

        /**
         * Ignores the bound and maps '1'..'9' to 0..8 in string order; reading past the end of the
         * string throws.
         */
        public int nextInt(int bound) {
            return digits.charAt(next++) - '1';
        }
    }

    @Test
    public void theInstallCodeIsNeverTheStartOfAnotherCode() throws Exception {
        GameHarness.launchBehindLicenceCheck();
        Field random = GameUtils.class.getDeclaredField("random");
        random.setAccessible(true);
        Method generateCode = SplashScreen.class.getDeclaredMethod("generateCode");
        generateCode.setAccessible(true);
        Object gameRandom = random.get(null);
        try {
            // Twenty-five digits are scripted but the expected code is the last five, so the four
            // groups before it must be drawn and dropped.
            random.set(null, new Digits("74693" + "86562" + "24328" + "27494" + "12345"));
            assertEquals(12345, generateCode.invoke(null));
        } finally {
            // Restored so that later tests in the same JVM draw from the game's own Random.
            random.set(null, gameRandom);
        }
    }
}
