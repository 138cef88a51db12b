/*
 * Runs the startup splash sequence and a hidden code entry that listens during it. start loads
 * saved record 2, creates and saves a five-digit secretCode when none is stored, then shows the
 * first logo. checkTimeout then steps every 5 seconds through a second logo to state 3. State 3
 * runs the Licensing check while active is set, frees the logo and switches BrixCanvas on.
 * handleKey and handlePointer build a number digit by digit and compare it with codeSequence;
 * matches toggle debug, unlock and activation flags.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
    private static Image logoImage = null;
    private static double timer;
    private static int screenState = 0;
    static boolean active = true;
    private static int inputCode = 0;
    private static boolean showDebug = false;
    static int secretCode = 0;
    /**
     * Entry 7 is 0 until start copies secretCode into it, and generateCode checks new codes
     * against every entry but the last.
     */
    private static int[] codeSequence = {7469377, 24328, 66237, 865625, 346474, 7547, 274943, secretCode, 7469237};

    /**
     * Colour is only set in states 1 and 2, so in any other state the fill uses whatever colour g
     * already holds. Drawing a null logo throws, and that is caught and skipped.
     */
    public static void render(Graphics g) {
        switch (screenState) {
            case 1:
                g.setColor(0);
                break;
            case 2:
                g.setColor(0xffffff);
                break;
        }
        g.fillRect(0, 0, BrixCanvas.screenWidth, BrixCanvas.screenHeight);
        try {
            g.drawImage(logoImage, BrixCanvas.screenWidth >> 1, BrixCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception e) {
        }
        if (screenState == 2) {
            g.setColor(0);
            g.drawString("www.gamestudio.example", BrixCanvas.screenWidth >> 1, BrixCanvas.screenHeight - 3, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (showDebug) {
            g.setColor(0xff0000);
            g.drawString("" + deriveCheckValue(codeSequence[7]), BrixCanvas.screenWidth >> 1, 3, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Each call advances screenState by one. State 3 ends the splash; any later call only
     * increments the counter.
     */
    private static void advanceLogo() {
        switch (++screenState) {
            case 1:
                logoImage = GameUtils.loadImage("/res/Logo_BRX.png");
                return;
            case 2:
                logoImage = GameUtils.loadImage("/res/LadTyLogo.png");
                return;
            case 3:
                if (active) {
                    try {
                        byte result;
                        // A nonzero check result starts BriX4D's timer and zero shows
                        // BriX4D.screen; any throwable also starts the timer.
                        if ((result = Licensing.sdk.check(BriX4D.midlet)) != 0) {
                            BriX4D.startTimer();
                        } else {
                            BriX4D.display.setCurrent(BriX4D.screen);
                        }
                    } catch (Throwable e) {
                        System.out.println("Error in IASDK.start " + e);
                        BriX4D.startTimer();
                    }
                }
                logoImage = null;
                BrixCanvas.screenState = 1;
                System.gc();
                // On the first run the menu opens at menu0 and the flag is saved with record 4, so
                // this is not repeated while that record is kept.
                if (!CareerWorld.firstHintShown) {
                    CareerWorld.menuId = "menu0";
                    MenuState.updateMenu(true);
                    CareerWorld.firstHintShown = true;
                    SaveLoad.saveRecord(4);
                }
                break;
        }
    }

    public static void start() {
        active = true;
        SaveLoad.loadRecord(2);
        if (secretCode == 0) {
            secretCode = generateCode();
            active = true;
            SaveLoad.saveRecord(2);
        }
        codeSequence[7] = secretCode;
        timer = System.currentTimeMillis();
        advanceLogo();
    }

    public static void checkTimeout() {
        if (System.currentTimeMillis() - timer >= 5000.0) {
            timer = System.currentTimeMillis();
            advanceLogo();
        }
    }

    public static void handleKey(int key) {
        // Appends key as the next decimal digit; keys 1 to 9 keep the digit count equal to the
        // number of presses.
        int truncated = digitCount(inputCode = (inputCode *= 10) + key);
        int matched = 0;
        for (int idx = 0; idx < codeSequence.length; idx++) {
            // A code of the same length must match exactly. A longer code only needs its leading
            // digits to equal the input; for example, 746 keeps entry 0's 7469377 in play. A full
            // match never sets matched, so the input is reset afterwards.
            if (digitCount(codeSequence[idx]) == truncated) {
                if (codeSequence[idx] == inputCode) {
                    switch (idx) {
                        case 0:
                            BrixCanvas.showFps = true;
                            break;
                        case 1:
                            for (int k = 0; k < CareerWorld.nodeCount; k++) {
                                CareerWorld.unlockState[k] = Math.max(CareerWorld.unlockState[k], 0);
                            }
                            break;
                        case 2:
                            active = false;
                            break;
                        case 3:
                            showDebug = true;
                            break;
                        case 4:
                            for (int k = 0; k < CareerWorld.nodeCount - 4; k++) {
                                CareerWorld.unlockState[k] = Math.max(CareerWorld.unlockState[k], 10000);
                            }
                            for (int k = 0; k < 11; k++) {
                                CareerWorld.achieved[k] = true;
                            }
                            break;
                        case 5:
                            screenState = 2;
                            timer -= 5000.0;
                            break;
                        case 6:
                            BrixCanvas.canExit = true;
                            break;
                        case 7:
                            active = false;
                            SaveLoad.saveRecord(2);
                            break;
                        case 8:
                            active = true;
                            break;
                        default:
                            break;
                    }
                    // Any match except entry 5 restarts the splash from the first logo with a
                    // fresh timer. Entry 5 instead jumps to the second logo and backdates timer so
                    // the next checkTimeout advances at once.
                    if (idx != 5) {
                        timer = System.currentTimeMillis();
                        screenState = 0;
                        advanceLogo();
                    }
                }
            } else if (truncateDigits(codeSequence[idx], truncated) == inputCode) {
                matched = 1;
            }
        }
        if (matched == 0) {
            inputCode = 0;
        }
    }

    public static void handlePointer(int x, int y) {
        // Splits the screen into a 3 by 3 grid numbered 1 to 9 row by row. On a 240 by 320 screen,
        // a tap at (200, 50) is column 2, row 0, key 3.
        int column = x / (BrixCanvas.screenWidth / 3);
        int row;
        int key;
        handleKey(key = (row = y / (BrixCanvas.screenHeight / 3)) * 3 + column + 1);
    }

    /**
     * Drops trailing digits until at most digits remain, so truncateDigits(7469377, 3) is 746;
     * shorter values come back unchanged.
     */
    private static int truncateDigits(int value, int digits) {
        for (int count = digitCount(value); count > digits; count--) {
            value /= 10;
        }
        return value;
    }

    /**
     * Zero and negative values count as 0 digits.
     */
    private static int digitCount(int value) {
        int count = 0;
        while (value > 0) {
            value /= 10;
            count++;
        }
        return count;
    }

    /**
     * Draws five digits from 1 to 9, the keys the grid can enter, and retries while the result
     * equals the five-digit prefix of any entry but the last.
     */
    private static int generateCode() {
        outer:
        while (true) {
            int code = 0;
            for (int k = 0; k < 5; k++) {
                int shifted;
                code = (shifted = code * 10) + (GameUtils.randomInt(9, false) + 1);
            }
            for (int k = 0; k < codeSequence.length - 1; k++) {
                if (truncateDigits(codeSequence[k], 5) == code) {
                    continue outer;
                }
            }
            return code;
        }
    }

    // Interleaves the digits of the square root and its remainder, then masks the result
    private static int deriveCheckValue(int value) {
        // For 12345 the root is 111 and rem is 24. The loop builds 14, then 1412, then 141210
        // before the XOR, taking the lowest three digits of each, least significant first.
        int root = (int)Math.sqrt((double)value);
        int rem = value - root * root;
        int result = 0;
        for (int step = 0; step < 3; step++) {
            int shifted;
            int mixed;
            int combined;
            result = (combined = (mixed = (shifted = result * 10) + root % 10) * 10) + rem % 10;
            root /= 10;
            rem /= 10;
        }
        return result ^ 0x431ff;
    }
}
