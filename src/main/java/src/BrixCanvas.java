/*
 * Runs the game's frame loop and draws every screen on one full-screen canvas. The loop thread in
 * run() asks for a repaint, waits until paint() clears the painting flag, then calls tick(), which
 * advances the screen chosen by screenState (0 splash, 1 career menu, 2 game, 3 pause) unless a
 * message panel is open. paint() draws that same screen, either directly or through a reduced back
 * buffer, then overlays the touch arrows, corner buttons, progress bars and the message panel. Key
 * and pointer callbacks map input to small indices kept in keyStates and pass them to the screen
 * handlers, and most fields are static so other classes share them. updateLayout rebuilds buffers,
 * cameras, thresholds and button images from the screen size, and paint calls it again whenever
 * the canvas width changes.
 */
package src;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the constructor can hand this same object to the loop thread; nearly all
 * state is static, so the screen classes read and write it without a reference to the canvas.
 */
public final class BrixCanvas extends Canvas implements Runnable {

    /**
     * Loop condition for run(); it is set true just before the thread starts.
     */
    private boolean running = false;
    /**
     * Handshake between the two threads: run() sets it true and spins until paint(), on the UI
     * thread, sets it false. It is volatile so the spinning loop sees that write.
     */
    private volatile boolean painting = true;
    /**
     * When set, paint writes the last measured frame rate near the top left.
     */
    static boolean showFps = false;
    /**
     * Gates the splitAll call made by key 0 and by the matching vertical swipe in the game.
     */
    static boolean canExit = false;
    /**
     * Both dimensions are refreshed together in paint whenever the width no longer matches the
     * canvas.
     */
    static int screenWidth = 0;
    static int screenHeight = 0;
    /**
     * Width divided by height, set in updateLayout; values below 1 widen the camera field of view.
     */
    static float aspectRatio;
    /**
     * Largest movement, in each axis, that still counts as a tap. updateLayout sets it to the
     * screen diagonal over 35: on 240x320 the diagonal is 400, so it becomes 11.
     */
    private static int tapSlop = 12;
    /**
     * Side of a corner hit zone and the unit for most layout offsets; updateLayout sets it to the
     * button size plus 6.
     */
    static int tileSize = 30;
    /**
     * Drag distance that counts as one menu step, set to the diagonal over 10 (40 on a 240x320
     * screen).
     */
    private static int dragThreshold = 105;
    /**
     * Selects the screen for paint, tick and input: 0 splash, 1 career menu, 2 game, 3 pause menu.
     */
    static int screenState = 0;
    static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Line step used for menu text and the message panel.
     */
    static final int fontHeight = GameUtils.fontHeight(font);
    /**
     * Pressed state per input index: 0 to 9 for digit keys, 10 to 14 for the up, down, left, right
     * and fire game actions. Negative soft-key codes reuse slots 1, 3, 7 and 9.
     */
    static boolean[] keyStates = new boolean[15];
    /**
     * Set by a tap on the bottom-left game corner and cleared on every pointer release.
     */
    static boolean bottomLeftHeld = false;
    /**
     * Start point of the current drag. Menu drag steps move it by dragThreshold so the next step
     * is measured from there; -10 keeps it off screen before any touch.
     */
    static int touchDownX = -10;
    static int touchDownY = -10;
    /**
     * Time of the last press that began a drag. Releases count as taps or swipes only within 500
     * ms of it.
     */
    private static double touchTime = 0d;
    /**
     * True while a drag is in progress; paint uses it for the drag guides and the game arrow
     * highlights.
     */
    static boolean dragging = false;
    /**
     * Last pointer position; drags move scroll targets by the change in y since the previous
     * event.
     */
    static int lastX = -10;
    private static int lastY = -10;
    /**
     * Read once when the canvas is built; it decides whether arrows are drawn and how large the
     * buttons become.
     */
    private boolean hasPointerEvents = hasPointerEvents();

    /**
     * RGB components for the pulsing bonus square, passed to GameUtils.lerpColor.
     */
    private static int[] grayColors = new int[]{128, 128, 128};
    private static int[] whiteColors = new int[]{255, 255, 255};
    /**
     * Scene render target used when option137Value is not 100. updateLayout creates it at that
     * percentage of the screen size, and paint centres it on the screen.
     */
    private static Image backBuffer = null;
    private static Graphics backBufferGraphics = null;
    static Image bottomLeftButton;
    static Image topLeftButton;
    static Image topRightButton;
    static Image bottomRightButton;
    /**
     * Wrapped lines of the message panel. While non-null, tick only scrolls the panel, and most
     * taps and keys are ignored or close it.
     */
    static String[] messages = null;
    private static String title = "";
    /**
     * Darker colour of the panel gradient; showMessage derives both panel colours from the
     * background colour it is given.
     */
    private static int panelShadeColor = 0;
    private static int panelColor = 0;
    /**
     * Defaults until updateLayout sets height to the screen height less four tiles and width to
     * the screen width less one tile.
     */
    private static int panelHeight = 200 - 50;
    private static int panelWidth = 320 - 30;
    /**
     * Scroll target for the first message line. Keys, drags and the clamp in paint move it, and
     * messageY follows it.
     */
    private static int messageTop = 2 * tileSize;
    /**
     * Y position at which the first message line is actually drawn this frame.
     */
    private static int messageY = 2 * tileSize;
    /**
     * Updates left before expireMessage may close the panel. showMessage sets it to 30 and tick
     * counts it down.
     */
    static int messageTimer = 0;
    private static Image leftArrow;
    private static Image rightArrow;
    /**
     * Which arrow control a tap on the menu hit: -1 left arrow, 1 right arrow, 2 bottom-right
     * corner, 0 none. Non-zero values block drag stepping and light the arrow, and every release
     * resets it.
     */
    private static short touchZone = 0;
    /**
     * When set while the splash screen is active, run schedules a SaveTask and clears it again.
     */
    static boolean pendingReset = false;
    /**
     * Time by which frames have overrun 50 ms. Once it passes 50, run adds one extra tick and
     * resets it.
     */
    private static long lagTime = 0;
    private static double lastFrameTime;
    private static float fps;
    /**
     * When set, run restarts the current level after the next tick and then clears it.
     */
    static boolean reloadRequested = false;


    /**
     * Strings are loaded and full-screen mode is set before the size is read, so the stored size
     * is the full-screen area. The loop thread starts last, after CareerWorld and GameScene have
     * been built.
     */
    public BrixCanvas() {
        Translations.loadStrings("en");
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        SplashScreen.start();
        repaint();
        new CareerWorld();
        new GameScene();
        Thread thread = new Thread(this);
        running = true;
        thread.start();
    }

    protected final void paint(Graphics g) {
        // Only the width is compared; a change rebuilds the whole layout from the new size.
        if (screenWidth != getWidth()) {
            screenWidth = getWidth();
            screenHeight = getHeight();
            updateLayout();
        }
        switch (screenState) {
            case 0:
                SplashScreen.render(g);
                break;
            case 1:
                int slotState;
                // At 100 the scene draws straight to the screen. Otherwise it renders into the
                // smaller back buffer, which is drawn unscaled at the centre over a dark fill.
                if (CareerWorld.option137Value == 100) {
                    CareerWorld.paint(g);
                } else {
                    CareerWorld.paint(backBufferGraphics);
                    g.setColor(0x222222);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(backBuffer, screenWidth >> 1, screenHeight >> 1, g.HCENTER | g.VCENTER);
                }
                // In menu11 an achievement state of 1 gets a green double border and any other
                // non-zero state a red one. For selection 52 only the green border is drawn.
                if (CareerWorld.menuId == "menu11" && (slotState = CareerWorld.achievementState(CareerWorld.selection)) != 0) {
                    g.setColor(slotState == 1 ? 0xff00 : 0xff0000);
                    if (CareerWorld.selection != 52 || slotState == 1) {
                        g.drawRect(1, 1, screenWidth - 3, screenHeight - 3);
                        g.drawRect(3, 3, screenWidth - 7, screenHeight - 7);
                    }
                }
                // Drag guides: a bar 2*dragThreshold wide centred on the touch start shows how far
                // a horizontal drag must travel for one step, and menu11 adds a vertical bar for
                // vertical steps.
                if (dragging && CareerWorld.textLines == null && messages == null) {
                    g.setColor(0xcccccc);
                    g.drawRect(touchDownX - dragThreshold, screenHeight - (tileSize >> 3) - 2, dragThreshold << 1, (tileSize >> 3));
                    if (CareerWorld.menuId == "menu11") {
                        g.setColor(0xcccccc);
                        g.drawRect(1, touchDownY - dragThreshold, (tileSize >> 3), dragThreshold << 1);
                    }
                }
                // Bottom-right indicator of two offset triangles. While key 9 is held or the
                // corner was tapped, the first is outlined and the second filled in white;
                // otherwise the fill and outline swap in dark grey.
                if (keyStates[9] || touchZone == 2) {
                    g.setColor(0xffffff);
                    drawTriangle(screenWidth - (tileSize >> 2), screenHeight - (tileSize >> 2), screenWidth - (tileSize >> 2), screenHeight - (tileSize >> 2) - (tileSize >> 1), screenWidth - (tileSize >> 2) - (tileSize >> 1), screenHeight - (tileSize >> 2) - (tileSize >> 2), g);
                    g.fillTriangle(screenWidth - (tileSize >> 2) - (tileSize >> 2), screenHeight - (tileSize >> 2), screenWidth - (tileSize >> 2) - (tileSize >> 2), screenHeight - (tileSize >> 2) - (tileSize >> 1), screenWidth - (tileSize >> 2) - (tileSize >> 2) - (tileSize >> 1), screenHeight - (tileSize >> 2) - (tileSize >> 2));
                } else {
                    g.setColor(0x444444);
                    g.fillTriangle(screenWidth - (tileSize >> 2), screenHeight - (tileSize >> 2), screenWidth - (tileSize >> 2), screenHeight - (tileSize >> 2) - (tileSize >> 1), screenWidth - (tileSize >> 2) - (tileSize >> 1), screenHeight - (tileSize >> 2) - (tileSize >> 2));
                    drawTriangle(screenWidth - (tileSize >> 2) - (tileSize >> 2), screenHeight - (tileSize >> 2), screenWidth - (tileSize >> 2) - (tileSize >> 2), screenHeight - (tileSize >> 2) - (tileSize >> 1), screenWidth - (tileSize >> 2) - (tileSize >> 2) - (tileSize >> 1), screenHeight - (tileSize >> 2) - (tileSize >> 2), g);
                }
                // Arrow highlight, only when no text page is shown: white blocks are painted
                // roughly over the white blocks of the pressed arrow image, which is then drawn on
                // top.
                if (hasPointerEvents) {
                    if (CareerWorld.textLines == null) {
                        if (keyStates[4] || keyStates[12] || touchZone == -1) {
                            int touchButtonSize = tileSize * 3 >> 1;
                            g.setColor(0xffffff);
                            g.fillRect(6 + touchButtonSize / 12, (screenHeight >> 1) - (touchButtonSize >> 1) + (touchButtonSize >> 1) - (touchButtonSize >> 2) + 3 + touchButtonSize / 12, (touchButtonSize >> 1) - 6 - touchButtonSize / 6, (touchButtonSize >> 1) - 6 - touchButtonSize / 6);
                            g.fillRect((touchButtonSize >> 1) + 6 + touchButtonSize / 12, (screenHeight >> 1) - (touchButtonSize >> 1) + 3 + touchButtonSize / 12, (touchButtonSize >> 1) - 6 - touchButtonSize / 6, touchButtonSize - 6 - touchButtonSize / 6);
                        } else if (keyStates[6] || keyStates[13] || touchZone == 1) {
                            int touchButtonSize = tileSize * 3 >> 1;
                            g.setColor(0xffffff);
                            g.fillRect(screenWidth - touchButtonSize - 1 + touchButtonSize / 12, (screenHeight >> 1) - (touchButtonSize >> 1) + 3 + touchButtonSize / 12, (touchButtonSize >> 1) - 6 - touchButtonSize / 6, touchButtonSize - 6 - touchButtonSize / 6);
                            g.fillRect((touchButtonSize >> 1) + screenWidth - touchButtonSize - 1 + touchButtonSize / 12, (screenHeight >> 1) - (touchButtonSize >> 1) + (touchButtonSize >> 1) - (touchButtonSize >> 2) + 3 + touchButtonSize / 12, (touchButtonSize >> 1) - 6 - touchButtonSize / 6, (touchButtonSize >> 1) - 6 - touchButtonSize / 6);
                        }
                    }
                    drawArrows(g);
                }
                // Lines start at scrollCurrent and step by fontHeight. A line whose top is at or
                // above scrollMin or whose bottom reaches scrollMax is skipped but still advances
                // y; topLine and bottomLine record the first and last lines drawn in full.
                if (CareerWorld.textLines != null) {
                    int yp = CareerWorld.scrollCurrent;
                    g.setColor(0xffffff);
                    g.setFont(font);
                    int topLine = -1;
                    int bottomLine = -1;
                    int visibleLineCount = CareerWorld.textLines.length;

                    for (int i = 0; i < visibleLineCount; i++) {
                        if (yp <= CareerWorld.scrollMin || yp + fontHeight >= CareerWorld.scrollMax) {
                            yp += fontHeight;
                        } else {
                            if (topLine == -1) {
                                topLine = i;
                            }
                            bottomLine = i;
                            if (CareerWorld.textLines[i] != null) {
                                g.drawString(CareerWorld.textLines[i], screenWidth >> 1, yp, g.HCENTER | g.TOP);
                            }
                            yp += fontHeight;
                        }
                    }
                    // With no line drawn in full, topLine becomes the line count, so the top fade
                    // below tries the last line.
                    if (topLine == -1) {
                        topLine = CareerWorld.textLines.length;
                    }
                    // partly visible lines at the edges fade out
                    try {
                        int b1 = 255 - (int) (255.0f * ((float) (CareerWorld.scrollMin - (CareerWorld.scrollCurrent + (fontHeight * (topLine - 1)))) / fontHeight));
                        g.setColor(GameUtils.packRgb(b1, b1, b1));
                        g.drawString(CareerWorld.textLines[topLine - 1], screenWidth >> 1, CareerWorld.scrollCurrent + (fontHeight * (topLine - 1)), g.HCENTER | g.TOP);
                    } catch (Exception e) {
                    }
                    try {
                        // The line below the last full one gets brightness 255 times its distance
                        // to scrollMax over fontHeight. Past the end of the array the exception
                        // skips it.
                        int b1 = (int) (255.0f * ((float) (CareerWorld.scrollMax - (CareerWorld.scrollCurrent + (fontHeight * (bottomLine + 1)))) / fontHeight));
                        g.setColor(GameUtils.packRgb(b1, b1, b1));
                        g.drawString(CareerWorld.textLines[bottomLine + 1], screenWidth >> 1, CareerWorld.scrollCurrent + (fontHeight * (bottomLine + 1)), g.HCENTER | g.TOP);
                    } catch (Exception e) {
                    }
                    // With a text page open, the case ends here, after the arrows were already
                    // drawn above.
                    break;
                }
                if (hasPointerEvents) {
                    drawArrows(g);
                }
                break;

            case 2:
                if (CareerWorld.option137Value == 100) {
                    GameScene.paint(g);
                } else {
                    GameScene.paint(backBufferGraphics);
                    g.setColor(GameScene.bgColor);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(backBuffer, screenWidth >> 1, screenHeight >> 1, g.HCENTER | g.VCENTER);
                }
                // Timer bar for mode 3: timeLeft is clamped to 400 in GameScene itself, and the
                // bar fills half the screen width at 400. On a 240-wide screen, timeLeft 200 gives
                // 60 px.
                if (GameScene.gameMode == 3) {
                    GameScene.timeLeft = Math.min(GameScene.timeLeft, 400.0f);
                    g.setColor(0);
                    g.fillRect((screenWidth >> 1) - (screenWidth >> 2) - 1, 2, (screenWidth >> 1) + 2, 7);
                    g.setColor(0x888888);
                    g.fillRect((screenWidth >> 1) - (screenWidth >> 2), 3, (int) (GameScene.timeLeft * (screenWidth >> 1) / 400.0f), 5);
                } else if (GameScene.gameMode == 4) {
                    g.setColor(0);
                    g.fillRect((screenWidth >> 1) - (screenWidth >> 2) - 1, 2, (screenWidth >> 1) + 2, 7);
                    g.setColor(0x888888);
                    g.fillRect((screenWidth >> 1) - (screenWidth >> 2), 3, GameScene.flatCount * (screenWidth >> 1) / 64, 5);
                }
                // Dark squares under the corner icons mark actions not yet available: the
                // bottom-left needs a score of 5, the top-left 100, and the top-right 50 with no
                // cooldown and fewer than 8 balls.
                if (GameScene.score < 5) {
                    g.setColor(0);
                    g.fillRect(2, screenHeight - tileSize - 1 + 3, tileSize + 1 - 7 + 2, tileSize + 1 - 7 + 2);
                } else if (GameScene.bonusActive) {
                    int colorIdx = Math.abs(GameScene.animFrame - 9) << 1;
                    g.setColor(GameUtils.lerpColor(colorIdx, 18, whiteColors, grayColors));
                    g.fillRect(2, screenHeight - tileSize - 1 + 3, tileSize + 1 - 7 + 2, tileSize + 1 - 7 + 2);
                }
                g.setColor(0);
                if (GameScene.score < 100) {
                    g.fillRect(2, 2, tileSize + 1 - 7 + 2, tileSize + 1 - 7 + 2);
                }
                if (GameScene.score < 50 || GameScene.cooldown > 0 || GameScene.balls.size() >= 8) {
                    g.fillRect(screenWidth - tileSize - 1 + 3, 2, tileSize + 1 - 7 + 2, tileSize + 1 - 7 + 2);
                }
                // The icons go on after the dark squares, so a square shows through an icon's
                // translucent pixels.
                g.drawImage(bottomLeftButton, 3, screenHeight - 3, g.BOTTOM | g.LEFT);
                g.drawImage(topLeftButton, 3, 3, g.TOP | g.LEFT);
                g.drawImage(topRightButton, screenWidth - 3, 3, g.TOP | g.RIGHT);
                g.drawImage(bottomRightButton, screenWidth - 3, screenHeight - 3, g.BOTTOM | g.RIGHT);
                if (hasPointerEvents) {
                    // In the game the highlight comes from a key or from a drag that started
                    // within two tiles of a side edge and within one tile of mid-height, instead
                    // of from touchZone.
                    if (keyStates[4] || keyStates[12] || dragging && touchDownX < (tileSize << 1) && (Math.abs(touchDownY - (screenHeight >> 1)) < tileSize)) {
                        int touchButtonSize = tileSize * 3 >> 1;
                        g.setColor(0xffffff);
                        g.fillRect(6 + touchButtonSize / 12, (screenHeight >> 1) - (touchButtonSize >> 1) + (touchButtonSize >> 1) - (touchButtonSize >> 2) + 3 + touchButtonSize / 12, (touchButtonSize >> 1) - 6 - touchButtonSize / 6, (touchButtonSize >> 1) - 6 - touchButtonSize / 6);
                        g.fillRect((touchButtonSize >> 1) + 6 + touchButtonSize / 12, (screenHeight >> 1) - (touchButtonSize >> 1) + 3 + touchButtonSize / 12, (touchButtonSize >> 1) - 6 - touchButtonSize / 6, touchButtonSize - 6 - touchButtonSize / 6);
                    } else if (keyStates[6] || keyStates[13] || dragging && (touchDownX > screenWidth - (tileSize << 1)) && (Math.abs(touchDownY - (screenHeight >> 1)) < tileSize)) {
                        int touchButtonSize = tileSize * 3 >> 1;
                        g.setColor(0xffffff);
                        g.fillRect(screenWidth - touchButtonSize - 1 + touchButtonSize / 12, (screenHeight >> 1) - (touchButtonSize >> 1) + 3 + touchButtonSize / 12, (touchButtonSize >> 1) - 6 - touchButtonSize / 6, touchButtonSize - 6 - touchButtonSize / 6);
                        g.fillRect((touchButtonSize >> 1) + screenWidth - touchButtonSize - 1 + touchButtonSize / 12, (screenHeight >> 1) - (touchButtonSize >> 1) + (touchButtonSize >> 1) - (touchButtonSize >> 2) + 3 + touchButtonSize / 12, (touchButtonSize >> 1) - 6 - touchButtonSize / 6, (touchButtonSize >> 1) - 6 - touchButtonSize / 6);
                    }
                    drawArrows(g);
                }
                break;

            case 3:
                // The pause menu draws over the game scene, rendered the same way as in state 2.
                if (CareerWorld.option137Value == 100) {
                    GameScene.paint(g);
                } else {
                    GameScene.paint(backBufferGraphics);
                    g.setColor(GameScene.bgColor);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(backBuffer, screenWidth >> 1, screenHeight >> 1, g.HCENTER | g.VCENTER);
                }
                PauseMenu.render(g);
                break;
        }
        if (showFps) {
            g.setColor(0x333333);
            g.drawString("FPS: " + fps, 4, 50, g.TOP | g.LEFT);
        }
        // Each frame the panel clamps and eases its scroll, draws a black outline, a title bar and
        // ten gradient bands, then the lines that fit. With messageY 400 and messageTop 160, the
        // next frame draws at 400 - (240 >> 2) = 340.
        if (messages != null) {
            int lineY;
            g.setFont(font);
            // Clamps the scroll target between 2*tileSize + 4*fontHeight - fontHeight*lines and
            // 2*tileSize + panelHeight - 5*fontHeight; the lower bound wins if the two cross. With
            // tile 30, panel 200, font 15 and 10 lines, the range is -30 to 185.
            messageTop = Math.max(Math.min(messageTop, (2 * tileSize) + panelHeight - (fontHeight * 5)), (2 * tileSize) + (fontHeight << 2) - (fontHeight * messages.length));
            // the drawn position eases toward the scroll target
            messageY -= (messageY - messageTop) >> 2;
            g.setColor(0);
            // The panel height is rounded down to a multiple of 10, so the outline matches the ten
            // bands drawn below exactly.
            g.fillRect((tileSize >> 1) - 1, (2 * tileSize) - 1, panelWidth + 2, ((panelHeight / 10) * 10) + 2);
            g.fillRect(tileSize + 2, 2, screenWidth - (tileSize << 1) - 4, fontHeight + 7);
            g.setColor(panelColor);
            g.fillRect(tileSize + 3, 3, screenWidth - (tileSize << 1) - 6, fontHeight + 5);
            // Bands step by lerpColor from index 0 to 9 between the shade colour and the panel
            // colour.
            for (int row = 0; row < 10; row++) {
                g.setColor(GameUtils.lerpColor(row, 9, GameUtils.toRgbComponents(panelShadeColor), GameUtils.toRgbComponents(panelColor)));
                g.fillRect(tileSize >> 1, (2 * tileSize) + ((panelHeight / 10) * row), panelWidth, panelHeight / 10);
            }
            g.setColor(0xffffff);
            g.drawString(title, screenWidth >> 1, fontHeight + 8, g.HCENTER | g.BOTTOM);
            for (int i = 0; i < messages.length; i++) {
                // A line is drawn only if its top lies between the panel top and 1.5 font heights
                // above the panel bottom.
                if ((lineY = messageY + (i * fontHeight)) >= 2 * tileSize && lineY <= (2 * tileSize) + panelHeight - ((fontHeight * 3) >> 1)) {
                    g.drawString(messages[i], screenWidth >> 1, lineY, g.HCENTER | g.TOP);
                }
            }
        }
        // Clearing the flag releases run()'s wait loop, so the next tick starts only after this
        // frame has finished drawing.
        painting = false;
    }

    /**
     * Outlines a triangle with three lines, pairing with fillTriangle for the hollow and filled
     * halves of the bottom-right indicator.
     */
    private static void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, Graphics graphics) {
        graphics.drawLine(x1, y1, x2, y2);
        graphics.drawLine(x2, y2, x3, y3);
        graphics.drawLine(x3, y3, x1, y1);
    }

    /**
     * Draws the two arrow images at mid-height on the side edges. updateLayout builds them only
     * for pointer devices, and every caller checks hasPointerEvents first.
     */
    private static void drawArrows(Graphics graphics) {
        graphics.drawImage(leftArrow, 3, screenHeight >> 1, Graphics.VCENTER | Graphics.LEFT);
        graphics.drawImage(rightArrow, screenWidth - 4, screenHeight >> 1, Graphics.VCENTER | Graphics.RIGHT);
    }

    /**
     * Opens the message panel: the body is wrapped to three quarters of the screen width with the
     * given font, and the title is shown upper-cased.
     */
    public static void showMessage(int backgroundColor, String text, String _messages) {
        messages = GameUtils.wrapText(_messages, (char) 65533, font, (3 * screenWidth) >> 2);
        title = text.toUpperCase();
        int[] colorComponents = GameUtils.toRgbComponents(backgroundColor);
        // A white background gets a lighter panel shade (a quarter of each component) than other
        // colours (an eighth). The panel colour is always half of each component.
        if (backgroundColor == 0xffffff) {
            panelShadeColor = GameUtils.packRgb(colorComponents[0] >> 2, colorComponents[1] >> 2, colorComponents[2] >> 2);
            panelColor = GameUtils.packRgb(colorComponents[0] >> 1, colorComponents[1] >> 1, colorComponents[2] >> 1);
        } else {
            panelShadeColor = GameUtils.packRgb(colorComponents[0] >> 3, colorComponents[1] >> 3, colorComponents[2] >> 3);
            panelColor = GameUtils.packRgb(colorComponents[0] >> 1, colorComponents[1] >> 1, colorComponents[2] >> 1);
        }
        // The text starts at twice the panel bottom, below the panel, and eases up to the panel
        // middle. With tile 30 and panel 200 it starts at 520 and settles at 160.
        messageY = ((2 * tileSize) + panelHeight) << 1;
        messageTop = (2 * tileSize) + (panelHeight >> 1);
        // expireMessage refuses to close the panel until tick has counted this down, about 1.2 s
        // at the 40 ms frame rate.
        messageTimer = 30;
    }

    /**
     * Closes the panel only after messageTimer reaches zero. In the game it also raises flags[23]
     * to at least 15.
     */
    public static void expireMessage() {
        if (messageTimer > 0) {
            return;
        }
        messages = null;
        if (screenState == 2) {
            GameScene.flags[23] = Math.max(15, GameScene.flags[23]);
        }
    }

    /**
     * One iteration draws a frame, runs an update, handles a reload request, then sleeps or
     * catches up so updates run about every 40 ms.
     */
    public final void run() {
        while (running) {
            long updateStartTime = System.currentTimeMillis();
            // Frame rate from the gap between this start and the previous one; on the first pass
            // lastFrameTime is 0, so the value is near zero.
            fps = (float) (1000.0d / (updateStartTime - lastFrameTime));
            // The save task is scheduled only while the splash screen is active, and runs 500 ms
            // later on a separate Timer thread, which the task cancels once it has run.
            if (pendingReset && SplashScreen.active) {
                Timer saveTimer = new Timer();
                saveTimer.schedule(new SaveTask(this, saveTimer), 500L);
                pendingReset = false;
            }
            // Each update follows a completed paint, because the thread polls every 1 ms until
            // paint clears the flag.
            painting = true;
            repaint();
            while (painting) {
                try {
                    Thread.sleep(1L);
                } catch (Exception e) {
                    GameUtils.logMessage("MyCanvas.run(): " + e);
                }
            }
            tick();
            if (reloadRequested) {
                // The level index and classic flag are read before resetState and passed back to
                // startLevel, and the score is zeroed after startLevel.
                boolean wasClassic = GameScene.classicMode;
                int currentLevel = GameScene.levelIndex;
                GameScene.resetState();
                GameScene.startLevel(currentLevel, wasClassic, CareerWorld.option122Value, true);
                GameScene.score = 0;
                reloadRequested = false;
            }
            // frames take at least 40 ms; sustained lag earns one extra update
            long delta = System.currentTimeMillis() - updateStartTime;
            if (delta < 40) {
                try {
                    Thread.sleep(40 - delta);
                } catch (Exception e) {
                    GameUtils.logMessage("Brix run: " + e);
                }
            } else if (delta > 50) {
                // Only time beyond 50 ms accumulates, so frames between 40 and 50 ms neither sleep
                // nor build lag. Three 70 ms frames add 20 each, and after the third (60) one
                // extra tick runs and the total resets.
                lagTime += delta - 50;
                if (lagTime < 0) {
                    lagTime = 0;
                }
                if (lagTime > 50) {
                    lagTime = 0;
                    tick();
                }
            }
            lastFrameTime = updateStartTime;
        }
    }

    /**
     * With a message open, the screens are frozen: only the timer counts down, and held keys
     * scroll the panel.
     */
    private static void tick() {
        if (messages != null) {
            if (messageTimer > 0) {
                messageTimer--;
            }
            // Indices 2, 6, 10 and 13 raise messageTop by a quarter tile and 8, 4, 11 and 12 lower
            // it, so holding keys from both sets cancels out.
            if (keyStates[2] || keyStates[6] || keyStates[10] || keyStates[13]) {
                messageTop += tileSize >> 2;
            }
            if (keyStates[8] || keyStates[4] || keyStates[11] || keyStates[12]) {
                messageTop -= tileSize >> 2;
            }
            return;
        }
        switch (screenState) {
            case 0:
                SplashScreen.checkTimeout();
                return;
            case 1:
                CareerWorld.update();
                return;
            case 2:
                GameScene.updateGame();
                return;
            case 3:
                PauseMenu.shrink();
                return;
            default:
                return;
        }
    }

    /**
     * Recomputes everything that depends on screen size. BriX4D.screen must already refer to this
     * canvas when it runs.
     */
    public static void updateLayout() {
        backBuffer = null;
        if (CareerWorld.option137Value != 100) {
            // Buffer size is the screen scaled by option137Value percent: 50 on 240x320 gives
            // 120x160.
            backBuffer = Image.createImage((screenWidth * CareerWorld.option137Value) / 100, (screenHeight * CareerWorld.option137Value) / 100);
            backBufferGraphics = backBuffer.getGraphics();
        }
        float hypotenuse = GameUtils.hypot(screenWidth, screenHeight);
        tapSlop = ((int) hypotenuse) / 35;
        dragThreshold = ((int) hypotenuse) / 10;
        aspectRatio = (float) screenWidth / screenHeight;
        // Portrait screens widen the view: aspect 0.75 gives 70 + 80*0.25 = 90 degrees.
        int fov = 70;
        if (aspectRatio < 1.0f) {
            fov = 70 + ((int) (80.0f * (1.0f - aspectRatio)));
        }
        // Both the game camera and the menu camera get the same projection, near 1 and far 5000.
        GameScene.camera.camera.setPerspective(fov, aspectRatio, 1.0f, 5000.0f);
        CareerWorld.cameraRig.camera.setPerspective(fov, aspectRatio, 1.0f, 5000.0f);
        Paddle.updateBounds();
        int buttonUnit;
        // This reads the canvas through BriX4D.screen, so that field must already hold this canvas
        // when updateLayout runs.
        if (BriX4D.screen.hasPointerEvents) {
            // Addition binds tighter than the shift, so this is ceil(tapSlop/4), plus 1 on touch
            // screens. With tapSlop 11 the unit is 4, giving buttons of 31 px and tiles of 37;
            // without touch it is 3, giving 23 and 29.
            buttonUnit = ((tapSlop << 1) + 7 >> 3) + 1;
        } else {
            buttonUnit = ((tapSlop << 1) + 7 >> 3);
        }
        int buttonSize = (buttonUnit << 3) - 1;
        int buttonPadding = buttonUnit;
        int buttonIconPadding = buttonUnit - 1;
        // Rounds the unit down to even and adds 1, giving odd bar widths that centre on the odd
        // button size: unit 4 gives 5, and the inner spacing for unit 4 gives 3.
        int buttonIconSpacing = (buttonUnit >> 1 << 1) + 1;
        int buttonIconInnerSpacing = (buttonUnit - 1 >> 1 << 1) + 1;
        tileSize = buttonSize + 6;
        if (BriX4D.screen.hasPointerEvents) {
            // Each arrow is built on a red square with black blocks and smaller white blocks
            // inside, then replaceColor swaps red for a zero-alpha value and black and white for
            // alpha 0x11 versions, leaving faint shapes.
            int touchButtonSize = (tileSize * 3) >> 1;
            Image leftButtonTouch = Image.createImage(touchButtonSize, touchButtonSize);
            Graphics leftButtonGraphics = leftButtonTouch.getGraphics();
            leftButtonGraphics.setColor(0xff0000);
            leftButtonGraphics.fillRect(0, 0, touchButtonSize, touchButtonSize);
            leftButtonGraphics.setColor(0);
            leftButtonGraphics.fillRect(2, (touchButtonSize / 2) - (touchButtonSize / 4) + 2, (touchButtonSize / 2) - 4, (touchButtonSize / 2) - 4);
            leftButtonGraphics.fillRect((touchButtonSize / 2) + 2, 2, (touchButtonSize / 2) - 4, touchButtonSize - 4);
            leftButtonGraphics.setColor(0xffffff);
            leftButtonGraphics.fillRect(2 + (touchButtonSize / 12), (touchButtonSize / 2) - (touchButtonSize / 4) + 2 + (touchButtonSize / 12), (touchButtonSize / 2) - 4 - (touchButtonSize / 6), (touchButtonSize / 2) - 4 - (touchButtonSize / 6));
            leftButtonGraphics.fillRect((touchButtonSize / 2) + 2 + (touchButtonSize / 12), 2 + (touchButtonSize / 12), (touchButtonSize / 2) - 4 - (touchButtonSize / 6), touchButtonSize - 4 - (touchButtonSize / 6));
            leftArrow = GameUtils.replaceColor(GameUtils.replaceColor(GameUtils.replaceColor(leftButtonTouch, 0xffff0000, 0xffffff), 0xff000000, 0x11000000), 0xffffffff, 0x11ffffff);

            Image rightButtonTouch = Image.createImage(touchButtonSize, touchButtonSize);
            Graphics rightButtonGraphics = rightButtonTouch.getGraphics();
            rightButtonGraphics.setColor(0xff0000);
            rightButtonGraphics.fillRect(0, 0, touchButtonSize, touchButtonSize);
            rightButtonGraphics.setColor(0);
            rightButtonGraphics.fillRect(2, 2, (touchButtonSize / 2) - 4, touchButtonSize - 4);
            rightButtonGraphics.fillRect((touchButtonSize / 2) + 2, (touchButtonSize / 2) - (touchButtonSize / 4) + 2, (touchButtonSize / 2) - 4, (touchButtonSize / 2) - 4);
            rightButtonGraphics.setColor(0xffffff);
            rightButtonGraphics.fillRect(2 + (touchButtonSize / 12), 2 + (touchButtonSize / 12), (touchButtonSize / 2) - 4 - (touchButtonSize / 6), touchButtonSize - 4 - (touchButtonSize / 6));
            rightButtonGraphics.fillRect((touchButtonSize / 2) + 2 + (touchButtonSize / 12), (touchButtonSize / 2) - (touchButtonSize / 4) + 2 + (touchButtonSize / 12), (touchButtonSize / 2) - 4 - (touchButtonSize / 6), (touchButtonSize / 2) - 4 - (touchButtonSize / 6));
            rightArrow = GameUtils.replaceColor(GameUtils.replaceColor(GameUtils.replaceColor(rightButtonTouch, 0xffff0000, 0xffffff), 0xff000000, 0x11000000), 0xffffffff, 0x11ffffff);
        }
        // Each corner button is a white frame buttonPadding thick around a black square with a
        // white glyph. The two replaceColor calls then give every pixel alpha 0x44.
        bottomLeftButton = Image.createImage(buttonSize, buttonSize);
        Graphics g = bottomLeftButton.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, buttonSize, buttonSize);
        g.setColor(0);
        g.fillRect(buttonPadding, buttonPadding, buttonSize - (buttonPadding << 1), buttonSize - (buttonPadding << 1));
        g.setColor(0xffffff);

        // Bottom-left glyph: a triangle whose tip points left, beside a vertical bar.
        g.fillTriangle(buttonPadding + buttonIconPadding, buttonSize >> 1, buttonSize >> 1, buttonPadding + buttonIconPadding, buttonSize >> 1, buttonSize - buttonPadding - buttonIconPadding);
        g.fillRect((buttonSize >> 1) + buttonIconPadding + 1, buttonPadding + buttonIconPadding, buttonIconSpacing, buttonSize - (buttonPadding << 1) - (buttonIconPadding << 1));
        bottomLeftButton = GameUtils.replaceColor(bottomLeftButton, 0xff000000, 0x44000000);
        bottomLeftButton = GameUtils.replaceColor(bottomLeftButton, 0xffffffff, 0x44ffffff);
        topLeftButton = Image.createImage(buttonSize, buttonSize);
        Graphics g2 = topLeftButton.getGraphics();
        g2.setColor(0xffffff);
        g2.fillRect(0, 0, buttonSize, buttonSize);
        g2.setColor(0);
        g2.fillRect(buttonPadding, buttonPadding, buttonSize - (buttonPadding << 1), buttonSize - (buttonPadding << 1));
        g2.setColor(0xffffff);

        // Top-left glyph: two vertical bars split by the inner spacing around the centre.
        g2.fillRect((buttonSize >> 1) - (buttonIconInnerSpacing >> 1) - buttonIconSpacing, buttonPadding + buttonIconPadding, buttonIconSpacing, buttonSize - (buttonPadding << 1) - (buttonIconPadding << 1));
        g2.fillRect((buttonSize >> 1) + (buttonIconInnerSpacing >> 1) + 1, buttonPadding + buttonIconPadding, buttonIconSpacing, buttonSize - (buttonPadding << 1) - (buttonIconPadding << 1));
        topLeftButton = GameUtils.replaceColor(topLeftButton, 0xff000000, 0x44000000);
        topLeftButton = GameUtils.replaceColor(topLeftButton, 0xffffffff, 0x44ffffff);
        topRightButton = Image.createImage(buttonSize, buttonSize);
        Graphics g3 = topRightButton.getGraphics();
        g3.setColor(0xffffff);
        g3.fillRect(0, 0, buttonSize, buttonSize);
        g3.setColor(0);
        g3.fillRect(buttonPadding, buttonPadding, buttonSize - (buttonPadding << 1), buttonSize - (buttonPadding << 1));

        g3.setColor(0xffffff);
        // Top-right glyph: a plus made of one vertical and one horizontal bar through the centre.
        g3.fillRect((buttonSize >> 1) - (buttonIconSpacing >> 1), buttonPadding + buttonIconPadding, buttonIconSpacing, buttonSize - (buttonPadding << 1) - (buttonIconPadding << 1));
        g3.fillRect(buttonPadding + buttonIconPadding, (buttonSize >> 1) - (buttonIconSpacing >> 1), buttonSize - (buttonPadding << 1) - (buttonIconPadding << 1), buttonIconSpacing);
        topRightButton = GameUtils.replaceColor(topRightButton, 0xff000000, 0x44000000);
        topRightButton = GameUtils.replaceColor(topRightButton, 0xffffffff, 0x44ffffff);
        bottomRightButton = Image.createImage(buttonSize, buttonSize);
        Graphics g4 = bottomRightButton.getGraphics();
        g4.setColor(0xffffff);
        g4.fillRect(0, 0, buttonSize, buttonSize);
        g4.setColor(0);
        g4.fillRect(buttonPadding, buttonPadding, buttonSize - (buttonPadding << 1), buttonSize - (buttonPadding << 1));

        g4.setColor(0xffffff);
        // Bottom-right glyph: two bars leaving the centre to the right and downward.
        g4.fillRect((buttonSize >> 1) - (buttonIconSpacing >> 1), (buttonSize >> 1) - (buttonIconSpacing >> 1), buttonSize >> 1, buttonIconSpacing);
        g4.fillRect((buttonSize >> 1) - (buttonIconSpacing >> 1), (buttonSize >> 1) - (buttonIconSpacing >> 1), buttonIconSpacing, buttonSize >> 1);
        bottomRightButton = GameUtils.replaceColor(bottomRightButton, 0xff000000, 0x44000000);
        bottomRightButton = GameUtils.replaceColor(bottomRightButton, 0xffffffff, 0x44ffffff);
        // The panel begins two tiles from the top and leaves two tiles below it; it is drawn from
        // half a tile in, so half a tile remains on each side.
        panelHeight = screenHeight - (4 * tileSize);
        panelWidth = screenWidth - tileSize;
        messageTop = 2 * tileSize;
        messageY = 2 * tileSize;
        CareerWorld.screenSize = screenHeight;
    }

    /**
     * Returns false when a tap hits no control, so pointerPressed treats it as the start of a
     * drag.
     */
    private static boolean handleTap(int touchX, int _touchY) {
        boolean handled = true;
        switch (screenState) {
            case 1:
                // Menu arrows occupy a band one tile above and below mid-height, two tiles in from
                // each side. A tap there counts as handled even when focusMode is not 1, so no
                // drag starts.
                if (Math.abs(_touchY - (screenHeight >> 1)) < tileSize && messages == null) {
                    if (touchX < tileSize << 1) {
                        if (CareerWorld.focusMode == 1 && messages == null) {
                            CareerWorld.handleKey(4, false);
                            touchZone = -1;
                        }
                    } else if (touchX > screenWidth - (tileSize << 1)) {
                        if (CareerWorld.focusMode == 1 && messages == null) {
                            CareerWorld.handleKey(6, false);
                            touchZone = 1;
                        }
                    } else {
                        handled = false;
                    }
                } else if (touchX <= screenWidth - tileSize || _touchY <= screenHeight - tileSize) {
                    handled = false;
                } else {
                    if (CareerWorld.focusMode == 1) {
                        CareerWorld.handleKey(9, false);
                        touchZone = 2;
                    }
                }
                break;
            case 2:
                // Game corners: top-left boosts, top-right splits, bottom-left is held,
                // bottom-right opens the pause menu. While a message is open, every corner falls
                // through to a drag, whose release can close the message.
                if (touchX < tileSize && _touchY < tileSize && messages == null) {
                    GameScene.activateBoost();
                } else if (touchX > screenWidth - tileSize && _touchY < tileSize && messages == null) {
                    GameScene.splitBall();
                } else if (touchX < tileSize && _touchY > screenHeight - tileSize && messages == null) {
                    bottomLeftHeld = true;
                } else if (touchX > screenWidth - tileSize && _touchY > screenHeight - tileSize && messages == null) {
                    PauseMenu.reset();
                } else {
                    handled = false;
                }
                break;
        }
        return handled;
    }

    protected final void keyPressed(int key) {
        int i = -1;
        // Game actions are mapped first and the key-code switch second, so a digit key the device
        // also reports as a game action ends with its digit index. Keys mapped by neither keep -1
        // and are passed on, but not recorded.
        int gameAction = getGameAction(key);
        if (gameAction == UP) {
            i = 10;
        }
        if (gameAction == DOWN) {
            i = 11;
        }
        if (gameAction == LEFT) {
            i = 12;
        }
        if (gameAction == RIGHT) {
            i = 13;
        }
        if (gameAction == FIRE) {
            i = 14;
        }
        switch (key) {
            case -14:
                i = 3;
                break;
            case -13:
                i = 1;
                break;
            case -7:
                i = 9;
                break;
            case -6:
                i = 7;
                break;
            case KEY_POUND:
                i = 9;
                break;
            case KEY_NUM0:
                // Key 0 calls splitAll before the screen handler runs, but only when canExit is
                // set.
                if (canExit) {
                    ResourceImage.splitAll();
                }
                i = 0;
                break;
            case KEY_NUM1:
                i = 1;
                break;
            case KEY_NUM2:
                i = 2;
                break;
            case KEY_NUM3:
                i = 3;
                break;
            case KEY_NUM4:
                i = 4;
                break;
            case KEY_NUM5:
                i = 5;
                break;
            case KEY_NUM6:
                i = 6;
                break;
            case KEY_NUM7:
                i = 7;
                break;
            case KEY_NUM8:
                i = 8;
                break;
            case KEY_NUM9:
                i = 9;
                break;
        }
        switch (screenState) {
            case 0:
                SplashScreen.handleKey(i);
                break;
            case 1:
                // While a message is open, the menu receives only indices 9, 5 and 14.
                if (CareerWorld.focusMode == 1 && (messages == null || i == 9 || i == 5 || i == 14)) {
                    CareerWorld.handleKey(i, false);
                }
                break;
            case 2:
                // A confirm press spawns the first ball only in state 1 with no balls. The
                // message checks below still see this same press.
                if (GameScene.state == 1 && (i == 5 || i == 14) && GameScene.balls.size() == 0 && messages == null) {
                    GameScene.spawnBall(1);
                    GameScene.state = 2;
                    GameScene.stateTimer = 0;
                }
                // Confirm releases caught balls when no message is open; with a message open, it
                // tries to close it, subject to messageTimer.
                if (i == 5 || i == 14) {
                    if (Paddle.locked && messages == null) {
                        ResourceImage.releaseCaughtBalls();
                    }
                    if (messages != null) {
                        expireMessage();
                    }
                }
                if (messages == null) {
                    if (i == 1) {
                        GameScene.activateBoost();
                    }
                    if (i == 3) {
                        GameScene.splitBall();
                    }
                    if (i == 9) {
                        PauseMenu.reset();
                    }
                }
                break;
            case 3:
                PauseMenu.selectByKey(i);
                break;
        }
        // The slot is set after dispatch, so handlers still see the state from before this press.
        if (i != -1) {
            keyStates[i] = true;
        }
    }

    /**
     * Uses the same mapping as keyPressed without the key 0 side effect. The two must stay in
     * step, or a pressed slot may never be cleared.
     */
    protected final void keyReleased(int key) {
        int gameAction;
        int i = -1;
        gameAction = getGameAction(key);
        if (gameAction == UP) {
            i = 10;
        }
        if (gameAction == DOWN) {
            i = 11;
        }
        if (gameAction == LEFT) {
            i = 12;
        }
        if (gameAction == RIGHT) {
            i = 13;
        }
        if (gameAction == FIRE) {
            i = 14;
        }
        switch (key) {
            case -14:
                i = 3;
                break;
            case -13:
                i = 1;
                break;
            case -7:
                i = 9;
                break;
            case -6:
                i = 7;
                break;
            case KEY_POUND:
                i = 9;
                break;
            case KEY_NUM0:
                i = 0;
                break;
            case KEY_NUM1:
                i = 1;
                break;
            case KEY_NUM2:
                i = 2;
                break;
            case KEY_NUM3:
                i = 3;
                break;
            case KEY_NUM4:
                i = 4;
                break;
            case KEY_NUM5:
                i = 5;
                break;
            case KEY_NUM6:
                i = 6;
                break;
            case KEY_NUM7:
                i = 7;
                break;
            case KEY_NUM8:
                i = 8;
                break;
            case KEY_NUM9:
                i = 9;
                break;
        }
        if (i != -1) {
            keyStates[i] = false;
        }
    }

    /**
     * The splash screen and pause menu take raw positions. The menu and game first try handleTap
     * and, if no control was hit, record the start of a drag.
     */
    protected final void pointerPressed(int touchX, int _touchY) {
        switch (screenState) {
            case 0:
                SplashScreen.handlePointer(touchX, _touchY);
                return;
            case 1:
                if (!handleTap(touchX, _touchY)) {
                    touchDownX = touchX;
                    touchDownY = _touchY;
                    lastX = touchX;
                    lastY = _touchY;
                    dragging = true;
                    touchTime = System.currentTimeMillis();
                }
                return;
            case 2:
                if (!handleTap(touchX, _touchY)) {
                    touchDownX = touchX;
                    touchDownY = _touchY;
                    lastX = touchX;
                    lastY = _touchY;
                    dragging = true;
                    touchTime = System.currentTimeMillis();
                }
                return;
            case 3:
                PauseMenu.selectByTouch(touchX, _touchY);
                return;
            default:
                return;
        }
    }

    /**
     * In the menu a drag scrolls the message panel, scrolls a text page through scrollTarget, or,
     * when no arrow control was tapped, sends navigation keys each time it moves dragThreshold
     * from the start point.
     */
    protected final void pointerDragged(int touchX, int touchY) {
        if (screenState == 1) {
            if (messages != null) {
                messageTop += touchY - lastY;
                lastX = touchX;
                lastY = touchY;
            } else if (CareerWorld.textLines != null) {
                CareerWorld.scrollTarget += touchY - lastY;
                lastX = touchX;
                lastY = touchY;
            } else if (touchZone == 0) {
                // each full drag step counts as one arrow key press
                if (Math.abs(touchX - touchDownX) >= dragThreshold) {
                    int key = touchX - touchDownX > 0 ? 12 : 13;
                    if (CareerWorld.focusMode == 1) {
                        CareerWorld.handleKey(key, true);
                        // Moving touchTime back 500 ms means the final release can no longer count
                        // as a tap.
                        touchTime -= 500.0d;
                        touchDownX += key == 12 ? dragThreshold : -dragThreshold;
                    }
                }
                // Vertical steps exist only in menu11; dragging down sends 10 and moves the start
                // point down by one threshold.
                if (CareerWorld.menuId != "menu11" || Math.abs(touchY - touchDownY) < dragThreshold) {
                    return;
                }
                int key = touchY - touchDownY > 0 ? 10 : 11;
                if (CareerWorld.focusMode == 1) {
                    CareerWorld.handleKey(key, true);
                    touchTime -= 500.0d;
                    touchDownY += key == 10 ? dragThreshold : -dragThreshold;
                    return;
                }
            }
        } else if ((touchX > tileSize || touchY > tileSize) && (touchX < screenWidth - tileSize || touchY > tileSize) && (touchX > tileSize || touchY < screenHeight - tileSize) && (touchX < screenWidth - tileSize || touchY < screenHeight - tileSize)) {
            // drags starting in a corner button area are ignored
            if (screenState == 1 && CareerWorld.textLines != null) {
                CareerWorld.scrollCurrent += touchY - lastY;
            }
            // Only the message panel scrolls here. Every accepted event still updates the last
            // position and marks dragging.
            if (messages != null) {
                messageTop += touchY - lastY;
            }
            lastX = touchX;
            lastY = touchY;
            dragging = true;
        }
    }

    /**
     * Every release clears the hold, arrow zone and drag state first. Only the menu and game go
     * further.
     */
    protected final void pointerReleased(int x, int y) {
        bottomLeftHeld = false;
        touchZone = 0;
        lastX = x;
        lastY = y;
        dragging = false;
        if (screenState == 1) {
            int key = -1;
            int absDx = Math.abs(lastX - touchDownX);
            int absDy = Math.abs(lastY - touchDownY);
            // A release within tapSlop of the start in both axes, and within 500 ms, sends key 14
            // to the menu.
            if (absDx < tapSlop && absDy < tapSlop) {
                key = 14;
            }
            if (CareerWorld.focusMode == 1 && key != -1 && (System.currentTimeMillis() - touchTime < 500.0d)) {
                CareerWorld.handleKey(14, true);
            }
            return;
        } else if (screenState != 2 || System.currentTimeMillis() - touchTime >= 500.0d) {
            return;
        } else {
            int absDx = Math.abs(lastX - touchDownX);
            int absDy = Math.abs(lastY - touchDownY);
            // A tap closes an open message, or else launches the first ball and releases caught
            // balls.
            if (absDx < tapSlop && absDy < tapSlop) {
                if (messages != null) {
                    expireMessage();
                    return;
                }
                if (GameScene.state == 1 && GameScene.balls.size() == 0) {
                    GameScene.spawnBall(1);
                    GameScene.state = 2;
                }
                if (Paddle.locked) {
                    ResourceImage.releaseCaughtBalls();
                    return;
                }
            } else if (absDx > tapSlop || absDy > tapSlop) {
                // only mostly vertical swipes count
                if (absDy <= absDx) {
                    return;
                }
                // Which vertical direction launches depends on flags[16]. At 0 or below, an upward
                // swipe launches and a downward one (with canExit) calls splitAll; otherwise the
                // directions swap.
                if (GameScene.flags[16] <= 0) {
                    if (y < touchDownY - tapSlop) {
                        if (GameScene.state == 1 && GameScene.balls.size() == 0) {
                            GameScene.spawnBall(1);
                            GameScene.state = 2;
                        }
                        if (Paddle.locked) {
                            ResourceImage.releaseCaughtBalls();
                            return;
                        }
                    } else if (y > touchDownY + tapSlop && canExit) {
                        ResourceImage.splitAll();
                        return;
                    }
                } else if (y > touchDownY + tapSlop) {
                    if (GameScene.state == 1 && GameScene.balls.size() == 0) {
                        GameScene.spawnBall(1);
                        GameScene.state = 2;
                    }
                    if (Paddle.locked) {
                        ResourceImage.releaseCaughtBalls();
                        return;
                    }
                } else if (y < touchDownY - tapSlop && canExit) {
                    ResourceImage.splitAll();
                }
            }
        }
    }
}
