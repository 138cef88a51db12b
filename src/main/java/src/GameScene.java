/*
 * Runs one brick-breaker level on an M3G World. Static fields hold the scene graph, paddle, balls,
 * bricks, bonuses, pillars and particles, plus the counters that drive play, so every method reads
 * and writes the same shared state. startLevel picks difficulty values and a game mode, spawns the
 * bricks hidden and sets the colour theme. updateGame is then called once per frame and moves
 * through state values: 0 reveals bricks, 1 follows once all are shown, 2 is active play, and 4 is
 * the end sequence. endLevel and finishLevel then return to the career menus or start the next
 * level, and paint renders the World each frame.
 */
package src;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

// Static game controller: owns the 3D scene, the camera, the paddle, the
// brick board and the effects, and runs the level logic (rules, scoring,
// hit detection, level start/end).
public final class GameScene {
    /**
     * The World that paint renders; every spawned object is added here or under boardGroup, and
     * must be removed from both the scene and its list to disappear.
     */
    static final World scene = new World();
    /**
     * Static fields initialize in textual order, so this load must come before the findMesh calls
     * below, which detach meshes from the loaded world.
     */
    private static World sourceWorld = loadWorld();
    private static Graphics3D renderer = Graphics3D.getInstance();
    /**
     * One shared Background, recoloured by setBackgroundColor and re-attached to scene each time.
     */
    private static Background background = new Background();
    static final Light light = new Light();
    static final Group boardGroup = new Group();
    /**
     * Only non-null during a paint call with option136On, when it holds a mirrored copy of
     * boardGroup.
     */
    private static Group mirrorGroup = null;
    /**
     * A half-transparent frame on layer 2, rebuilt in the constructor and on every startLevel, and
     * attached to scene only for the duration of a mirrored paint.
     */
    private static Mesh frameMesh = null;
    /**
     * Template mesh; every brick gets its own duplicate of it.
     */
    static final Mesh cellMesh = findMesh(37);
    private static Mesh panelMesh = findMesh(31);
    static final Mesh borderMesh = findMesh(13);
    static final CameraRig camera = new CameraRig(16777215, true);
    static final Paddle paddle = new Paddle(panelMesh);
    /**
     * balls holds BallSprite objects, cells holds BrickPiece objects in spawn order, and freeSlots
     * holds Integer indices into cells for bricks not yet revealed in state 0.
     */
    static final Vector balls = new Vector();
    static final Vector cells = new Vector();
    private static Vector freeSlots = new Vector();
    /**
     * Index into cells of the brick revealed most recently; on frames without a reveal its final
     * texture is applied.
     */
    private static int selectedCell = 0;
    private static BorderFrame indicator = new BorderFrame(borderMesh, 0, 255, 0);
    /**
     * sprites holds Particle objects that updateGame ages and removes; effects holds
     * LightningEffect objects.
     */
    static final Vector sprites = new Vector();
    private static Vector bonuses = new Vector();
    private static Vector pillars = new Vector();
    static final Vector effects = new Vector();
    private static TextLabel scoreBar = new TextLabel(false);
    /**
     * Displayed score value that eases towards score each frame.
     */
    private static int barLevel = 0;
    static int score = 0;
    private static TextLabel messageBanner = new TextLabel(false);
    /**
     * Banner animation frame from 0 to 50; any value of 50 or more, such as the idle 100, skips
     * the animation.
     */
    private static int bannerTimer = 100;
    private static int bannerX = 0;
    /**
     * Chosen by setGameMode: mode 3 drains timeLeft, mode 4 drops random shapes on a timer, mode 5
     * cycles the active brick colour.
     */
    static int gameMode = 0;
    /**
     * Countdown for mode 3, or frames until the next shape drop in mode 4.
     */
    static float timeLeft = (float)850;
    static int colorIndex = 0;
    static boolean classicMode = true;
    /**
     * timerStart seeds timeLeft in mode 3, timerReset is the gap between shape drops in mode 4,
     * and maxSpawns caps those drops per level.
     */
    private static int timerStart = 50;
    private static int timerReset = 10;
    private static int maxSpawns = 40;
    private static int spawnedCount = 0;
    /**
     * Recounted every play frame: settledCount counts bricks whose fallTimer is 0 or less, and
     * flatCount counts the settled ones with no slide offset and type 6 or below.
     */
    static int settledCount = 0;
    static int flatCount = 0;
    static int levelIndex = 0;
    static int themeIndex = 0;
    static int bgColor = 0;
    /**
     * phase cycles 0 to 4 and animFrame 0 to 17, each advancing once per frame.
     */
    static int phase = 0;
    static int animFrame = 0;
    /**
     * Countdown slots shared with other classes; each index is one timed effect, and updateGame
     * decrements several of them. resetState replaces the whole array.
     */
    static int[] flags = new int[32];
    static int stateTimer = 0;
    /**
     * 0 reveals bricks, 1 is set when every brick is shown, 2 is play, and 4 is the end sequence
     * set by endLevel.
     */
    static int state = 0;
    /**
     * Holds endLevel's won argument until the end sequence decides between finishLevel and the end
     * menu.
     */
    private static boolean resultPending = false;
    /**
     * Total points available in the level, grown whenever bricks or bonuses are added; endLevel
     * divides score by it.
     */
    static int maxScore;
    /**
     * Result in hundredths of a percent, so 5000 shows as 50.0%.
     */
    private static int percentScore;
    /**
     * Zero means idle; once set elsewhere to a positive value it counts up each frame and after 50
     * may spawn a bonus.
     */
    static int comboTimer = 0;
    /**
     * Bonus types that a finished combo may spawn.
     */
    private static int[] bonusLevels = new int[] {
        8, 9, 18, 19, 21, 29, 31
    };
    /**
     * Frames left before splitBall may run again.
     */
    static int cooldown = 0;
    /**
     * True while in play with at least one ball and none with stateTimer below 7.
     */
    static boolean bonusActive = false;
    /**
     * Per-level statistics that endLevel checks for the classic challenge levels; startLevel
     * zeroes them.
     */
    static int paddleHits;
    static int brickHits;
    static int bonusesCaught;
    static int bonusesMissed;
    static int ballsLost;
    static boolean rewindUsed;
    private static boolean splitUsed;
    private static int toggleCounter;

    static {
        // toggleCounter starts at 1 so that the first startLevel while the splash is active makes
        // it 2, which is even.
        paddleHits = 0;
        brickHits = 0;
        bonusesCaught = 0;
        bonusesMissed = 0;
        ballsLost = 0;
        rewindUsed = false;
        splitUsed = false;
        toggleCounter = 1;
    }

    /**
     * Builds the scene content that lives across levels. The camera is added as a child before it
     * becomes the active camera, and the score bar is placed on layer 3 without depth testing so
     * it draws over the board.
     */
    public GameScene() {
        setBackgroundColor(0, 255, 0);
        scene.addChild(camera);
        scene.setActiveCamera(camera.camera);
        light.setMode(Light.AMBIENT);
        light.setTranslation((float)50, (float)0, (float)80);
        light.setIntensity((float)5);
        scene.addChild(light);
        // The frame is a textured clone of the border mesh, stretched to 103 by 244 units.
        frameMesh = GameUtils.cloneMeshWithTexture(borderMesh, null, true, true);
        frameMesh.setScale((float)103, (float)244, (float)1);
        frameMesh.setTranslation((float)1, (float)-1, (float)0);
        frameMesh.getAppearance(0).setLayer(2);
        frameMesh.setAlphaFactor((float)0.5);
        scene.addChild(paddle);
        scene.addChild(indicator);
        scoreBar.setNumber(barLevel);
        scoreBar.setColor(0);
        scoreBar.setTranslation((float)0, (float)10, (float)2);
        scoreBar.setLayer3(3);
        scoreBar.disableDepth();
        scene.addChild(scoreBar);
        scene.addChild(messageBanner);
        // The banner stays hidden until showBanner enables it.
        messageBanner.setRenderingEnable(false);
        messageBanner.setLayer3(5);
        messageBanner.setScale((float)0.75, (float)0.75, (float)0.75);
        messageBanner.setTilted(true);
        messageBanner.setColor(16777215);
        scene.addChild(boardGroup);
    }

    // Resets the camera and level state, then starts the requested level
    // (classic story levels or one of the open modes).
    public static void startLevel(int level, boolean classic, int gameModeArg, boolean skipIntro) {
        // The distance and both of its targets are set to 500 before update, so the camera begins
        // the level at that distance.
        camera.reset();
        camera.distance = 500;
        camera.targetDistance = 500;
        camera.targetDistanceOffset = 500;
        camera.update();
        int stage = level;
        // Challenge statistics count per level, so they start at zero here.
        paddleHits = 0;
        brickHits = 0;
        bonusesCaught = 0;
        bonusesMissed = 0;
        ballsLost = 0;
        rewindUsed = false;
        splitUsed = false;

        // Ball speed tier by stage: classic stage 10 falls in the up-to-13 band and gets 6, while
        // open stage 10 gets 5.
        if(classic) {
            if(stage == 0) {
                BallSprite.speedLevel = 4;
            }
            else if(stage <= 4) {
                BallSprite.speedLevel = 5;
            }
            else if(stage <= 13) {
                BallSprite.speedLevel = 6;
            }
            else if(stage <= 22) {
                BallSprite.speedLevel = 7;
            }
            else if(stage <= 34) {
                BallSprite.speedLevel = 8;
            }
            else if(stage <= 45) {
                BallSprite.speedLevel = 9;
            }
            else {
                BallSprite.speedLevel = 10;
            }
        }
        else if(stage <= 10) {
            BallSprite.speedLevel = 5;
        }
        else if(stage <= 30) {
            BallSprite.speedLevel = 6;
        }
        else if(stage <= 50) {
            BallSprite.speedLevel = 7;
        }
        else if(stage <= 70) {
            BallSprite.speedLevel = 8;
        }
        else if(stage <= 90) {
            BallSprite.speedLevel = 9;
        }
        else {
            BallSprite.speedLevel = 10;
        }

        // Only mode 4 uses these values. Later stages shorten the gap between drops and allow more
        // drops; for example, classic stage 20 gets a gap of 43 frames and 28 drops.
        if(classic) {
            if(stage <= 4) {
                timerReset = 55;
                maxSpawns = 18;
            }
            else if(stage <= 13) {
                timerReset = 49;
                maxSpawns = 23;
            }
            else if(stage <= 22) {
                timerReset = 43;
                maxSpawns = 28;
            }
            else if(stage <= 34) {
                timerReset = 37;
                maxSpawns = 33;
            }
            else if(stage <= 45) {
                timerReset = 31;
                maxSpawns = 38;
            }
            else {
                timerReset = 25;
                maxSpawns = 43;
            }
        }
        else if(stage <= 9) {
            timerReset = 55;
            maxSpawns = 13;
        }
        else if(stage <= 23) {
            timerReset = 49;
            maxSpawns = 18;
        }
        else if(stage <= 36) {
            timerReset = 43;
            maxSpawns = 23;
        }
        else if(stage <= 49) {
            timerReset = 37;
            maxSpawns = 28;
        }
        else if(stage <= 62) {
            timerReset = 31;
            maxSpawns = 33;
        }
        else if(stage <= 75) {
            timerReset = 25;
            maxSpawns = 38;
        }
        else {
            timerReset = 19;
            maxSpawns = 43;
        }

        // Starting time for mode 3. The classic bands end at 46 rather than 45, and the open bands
        // use strict less-than; for example, open stage 30 gets 240.
        if(classic) {
            if(stage <= 4) {
                timerStart = 250;
            }
            else if(stage <= 13) {
                timerStart = 225;
            }
            else if(stage <= 22) {
                timerStart = 200;
            }
            else if(stage <= 34) {
                timerStart = 175;
            }
            else if(stage <= 46) {
                timerStart = 150;
            }
            else {
                timerStart = 110;
            }
        }
        else if(stage < 5) {
            timerStart = 300;
        }
        else if(stage < 10) {
            timerStart = 280;
        }
        else if(stage < 25) {
            timerStart = 260;
        }
        else if(stage < 35) {
            timerStart = 240;
        }
        else if(stage < 45) {
            timerStart = 220;
        }
        else if(stage < 55) {
            timerStart = 200;
        }
        else if(stage < 70) {
            timerStart = 180;
        }
        else if(stage < 82) {
            timerStart = 160;
        }
        else if(stage < 88) {
            timerStart = 140;
        }
        else {
            timerStart = 120;
        }

        classicMode = classic;
        phase = 0;
        comboTimer = 0;
        selectedCell = 0;
        // Cleared here because spawnLevelCells refills it with one index per new brick.
        freeSlots.removeAllElements();
        state = 0;
        levelIndex = level;

        // Classic mode reads the mode from levelKinds, clamped to its last entry. Open play uses a
        // random mode when the argument is 0, and otherwise the argument's absolute value, so -2
        // and 2 select the same mode.
        if(classicMode) {
            setGameMode(DifficultyTable.levelKinds[Math.min(DifficultyTable.levelKinds.length - 1, level)]);
        }
        else if(gameModeArg == 0) {
            setGameMode(GameUtils.randomInt(5, false) + 1);
        }
        else {
            setGameMode(Math.abs(gameModeArg));
        }

        // Looks up the mode name in the translations and shows it in the falling banner.
        showBanner("> " + (String)Translations.strings.get("gameMode_" + gameMode) + " <", 0);
        // Mode 5 scans colours starting from this index, so it is cleared before any bricks exist.
        colorIndex = 0;
        spawnLevelCells(level, classicMode);

        if(classicMode) {
            setTheme(DifficultyTable.levelColors[Math.min(DifficultyTable.levelColors.length - 1, levelIndex)]);
        }
        else {
            setTheme(DifficultyTable.palette[GameUtils.randomInt(6, false)]);
        }

        // The bricks are still hidden at this point, so hasActiveColor finds nothing. cycleColor's
        // scan wraps back to its starting index and resets every brick's texture before the
        // palette theme is applied.
        if(gameMode == 5) {
            cycleColor();
            camera.addFlash(-100);
            setTheme(DifficultyTable.palette[colorIndex]);
        }

        light.setIntensity((float)5);
        // Rebuilt on each start, replacing the previous frame mesh.
        frameMesh = GameUtils.cloneMeshWithTexture(borderMesh, null, true, true);
        frameMesh.setScale((float)103, (float)244, (float)1);
        frameMesh.setTranslation((float)1, (float)-1, (float)0);
        frameMesh.getAppearance(0).setLayer(2);
        frameMesh.setAlphaFactor((float)0.5);

        // Classic levels that are not skipped show their own intro text when a translation exists.
        // Level 0, 52 and 53 get their own titles; other levels with text get a generic one, and
        // levels without text fall back to the mode help.
        if(classicMode && !skipIntro) {
            String text = null;

            try {
                text = (String)Translations.strings.get("inlevel_" + level);
            }
            catch(Exception ex) {
                // no level-specific text
            }

            if(text != null) {
                BrixCanvas.showMessage(tintColor(themeIndex), level == 0 ? "Introduction"
                        : (level == 52 ? "Can't beat me!" : (level == 53 ? "Ok, you won :(" : "Special challenge!")), text);
            }
            else {
                showModeHelp();
            }
        }
        else {
            showModeHelp();
        }

        // The counter goes 1, 2, 0, 1, 2, so while the splash is active a reset is requested on
        // every second level start.
        if(SplashScreen.active && ++toggleCounter % 2 == 0) {
            toggleCounter = 0;
            BrixCanvas.pendingReset = true;
        }
    }

    // Shows the one-time explanation the first time an open mode is started.
    private static void showModeHelp() {
        // Each open mode's help shows once. Its shown flag is then persisted with saveRecord(4).
        // Modes outside 1 to 5 show nothing.
        switch(gameMode) {
            case 1:
                if(!CareerWorld.fifthHintShown) {
                    BrixCanvas.showMessage(tintColor(themeIndex), (String)Translations.strings.get("gameMode_1"), (String)Translations.strings.get("modeHelp_1"));
                    CareerWorld.fifthHintShown = true;
                    SaveLoad.saveRecord(4);
                }
                break;

            case 2:
                if(!CareerWorld.sixthHintShown) {
                    BrixCanvas.showMessage(tintColor(themeIndex), (String)Translations.strings.get("gameMode_2"), (String)Translations.strings.get("modeHelp_2"));
                    CareerWorld.sixthHintShown = true;
                    SaveLoad.saveRecord(4);
                }
                break;

            case 3:
                if(!CareerWorld.seventhHintShown) {
                    BrixCanvas.showMessage(tintColor(themeIndex), (String)Translations.strings.get("gameMode_3"), (String)Translations.strings.get("modeHelp_3"));
                    CareerWorld.seventhHintShown = true;
                    SaveLoad.saveRecord(4);
                }
                break;

            case 4:
                if(!CareerWorld.eighthHintShown) {
                    BrixCanvas.showMessage(tintColor(themeIndex), (String)Translations.strings.get("gameMode_4"), (String)Translations.strings.get("modeHelp_4"));
                    CareerWorld.eighthHintShown = true;
                    SaveLoad.saveRecord(4);
                }
                break;

            case 5:
                if(!CareerWorld.ninthHintShown) {
                    BrixCanvas.showMessage(tintColor(themeIndex), (String)Translations.strings.get("gameMode_5"), (String)Translations.strings.get("modeHelp_5"));
                    CareerWorld.ninthHintShown = true;
                    SaveLoad.saveRecord(4);
                }
                break;
        }
    }

    /**
     * themeIndex is kept so that later messages tinted with tintColor(themeIndex) match the board.
     */
    public static void setTheme(int themeIdx) {
        themeIndex = themeIdx;
        applyTheme(themeIdx);
    }

    /**
     * The score bar uses one sixth of each channel; a theme of 240, 120, 60 gives 40, 20, 10.
     */
    public static void applyTheme(int theme) {
        int tinted = tintColor(theme);
        int[] rgb = GameUtils.toRgbComponents(tinted);
        BorderFrame.setBaseColor(rgb[0], rgb[1], rgb[2]);
        setBackgroundColor(rgb[0], rgb[1], rgb[2]);
        scoreBar.setColor(GameUtils.packRgb(rgb[0] / 6, rgb[1] / 6, rgb[2] / 6));
    }

    /**
     * While flags[20] or flags[30] runs, the theme colour is overridden. flags[30] is tested last,
     * so it wins when both are active.
     */
    public static int tintColor(int color) {
        int result = color;

        if(flags[20] > 0) {
            result = 8947848;
        }

        if(flags[30] > 0) {
            result = 16777215;
        }

        return result;
    }

    /**
     * Reads timerStart or timerReset, so startLevel sets those tables before calling this. Mode 3
     * counts down from the start value, and mode 4 waits one drop gap before its first shape.
     */
    private static void setGameMode(int mode) {
        gameMode = mode;

        if(gameMode == 3) {
            timeLeft = (float)timerStart;
        }
        else if(gameMode == 4) {
            timeLeft = (float)timerReset;
        }

        stateTimer = 0;
    }

    /**
     * Returns the first World object in the resource file, or null if loading fails or the file
     * holds none; findMesh relies on a non-null world.
     */
    private static World loadWorld() {
        try {
            Object3D[] objects = Loader.load("/res/Brix.3");
            int length = objects.length;

            for(int index = 0; index < length; ++index) {
                if(objects[index] instanceof World) {
                    return (World)objects[index];
                }
            }
        }
        catch(Exception ex) {
            System.out.println("MyWorld.loadWrld(): " + ex);
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Also sets bgColor, which other code reads. Gradient backgrounds store 5/8 of each channel,
     * plain ones store half, and pure white stays 16777215 in both paths.
     */
    private static void setBackgroundColor(int red, int green, int blue) {
        Image image;
        Graphics graphics;
        Image2D gradient;

        // Builds a 1 by 64 gradient. Row 63 is drawn at the top with nearly full colour, and row 0
        // at the bottom with a quarter of it. For red 200: the dim value is 50 and the step is
        // 150/64, so the top pixel is 50 + 147 = 197 and the bottom is 50.
        if(CareerWorld.option135On) {
            bgColor = GameUtils.packRgb(red * 5 >> 3, green * 5 >> 3, blue * 5 >> 3);
            image = Image.createImage(1, 64);
            graphics = image.getGraphics();
            int dimRed = red >> 2;
            int dimGreen = green >> 2;
            int dimBlue = blue >> 2;
            float stepRed = (red - dimRed) / 64.0F;
            float stepGreen = (green - dimGreen) / 64.0F;
            float stepBlue = (blue - dimBlue) / 64.0F;

            for(int row = 63; row >= 0; --row) {
                graphics.setColor(dimRed + (int)(row * stepRed), dimGreen + (int)(row * stepGreen), dimBlue + (int)(row * stepBlue));
                graphics.drawLine(0, 64 - row - 1, 1, 64 - row - 1);
            }

            gradient = new Image2D(Image2D.RGB, image);

            // Pure white skips the gradient and uses a flat colour instead.
            if(red == 255 && green == 255 && blue == 255) {
                bgColor = 16777215;
                background.setColor(GameUtils.packRgb(red, green, blue));
                background.setImage(null);
            }
            else {
                background.setImage(gradient);
            }

            // BORDER mode fills the area outside the image with the background colour rather than
            // repeating the image.
            background.setImageMode(Background.BORDER, Background.BORDER);
        }
        else {
            bgColor = GameUtils.packRgb(red >> 1, green >> 1, blue >> 1);
            background.setImage(null);

            if(red == 255 && green == 255 && blue == 255) {
                bgColor = 16777215;
            }

            background.setColor(bgColor);
        }

        scene.setBackground(background);
    }

    /**
     * Finds a node by its user ID and detaches it, because an M3G node can have only one parent
     * and these meshes are later added elsewhere.
     */
    private static Mesh findMesh(int id) {
        Mesh mesh = (Mesh)sourceWorld.find(id);
        sourceWorld.removeChild(mesh);
        return mesh;
    }

    /**
     * Clamps the level to the last table. When that table entry is null, no bricks are created and
     * maxScore stays 0. Open play builds from the generator but is still gated on the clamped
     * table being non-null.
     */
    private static void spawnLevelCells(int levelIdx, boolean useTable) {
        maxScore = 0;
        int min = Math.min(levelIdx, DifficultyTable.levelTables.length - 1);

        if(DifficultyTable.levelTables[min] != null) {
            int[][] layout;

            if(useTable) {
                layout = DifficultyTable.levelTables[min];
            }
            else {
                layout = LevelGenerator.generate(false);
            }

            int length = layout.length;

            for(int cellIndex = 0; cellIndex < length; ++cellIndex) {
                int[] entry = layout[cellIndex];
                // Each brick is hidden and its index queued in freeSlots so that state 0 can
                // reveal it later.
                BrickPiece brick = new BrickPiece((Mesh)cellMesh.duplicate(), entry);
                cells.addElement(brick);
                boardGroup.addChild(brick);
                freeSlots.addElement(new Integer(cellIndex));
                brick.setRenderingEnable(false);
                int type = brick.type;
                int extra = brick.extra;
                // Base value: type 30 is worth 5, type 7 is worth 0, other types below 20 are
                // worth 50, and 20 or more are worth 100.
                maxScore += (type == 30 ? 5 : (type < 20 ? (type == 7 ? 0 : 50) : 100));

                // A brick of type 7 loses its extra, but the bonus value is still added to
                // maxScore. The sign table maps -1 to 500, 0 to 250 and 1 to 100; a type 22 brick
                // with a sign-0 extra adds 350.
                if(extra != 0) {
                    if(type == 7) {
                        brick.extra = 0;
                    }

                    switch(Bonus.bonusSigns[extra]) {
                        case -1:
                            maxScore += 500;
                            break;

                        case 0:
                            maxScore += 250;
                            break;

                        case 1:
                            maxScore += 100;
                            break;
                    }
                }
            }
        }
    }

    // Per-frame simulation: advances brick falling, paddle movement, pickup
    // bonuses, difficulty timers and the end-of-round flow.
    public static void updateGame() {
        // Any exception is printed and ends the rest of that frame's update.
        try {
            // Holding the bottom-left control or key 7 during play pauses paddle movement and most
            // of the simulation.
            boolean holdActive = (BrixCanvas.bottomLeftHeld || BrixCanvas.keyStates[7]) && state == 2;
            int size = balls.size();

            boolean anyActive = false;
            // A ball counts as in play while its stateTimer is below 7.
            for(int idx = 0; idx < size; ++idx) {
                if(((BallSprite)balls.elementAt(idx)).stateTimer < 7) {
                    anyActive = true;
                    break;
                }
            }

            // With balls present but none in play, flags[23] is set to 2 each frame, and the
            // frozen branch below decrements it to 1, so the simulation stays skipped until a ball
            // is in play. Holding sets 0 instead, and losing with a score of 0 ends the level.
            if(!anyActive && balls.size() != 0 && state == 2) {
                bonusActive = true;

                if(holdActive) {
                    flags[23] = 0;
                }
                else {
                    flags[23] = 2;
                }

                if(score == 0) {
                    endLevel(false);
                    flags[23] = 0;
                }
            }
            else {
                bonusActive = false;
            }

            ++stateTimer;
            phase = (phase + 1) % 5;
            animFrame = (animFrame + 1) % 18;

            // Closes an eighth of the gap each frame and snaps once within 20. From 0 towards 1000
            // it shows 125, then 234, and so on.
            if(barLevel != score) {
                barLevel += (score - barLevel) >> 3;

                if(Math.abs(score - barLevel) < 20) {
                    barLevel = score;
                }

                scoreBar.setNumber(barLevel);
            }

            // Over 50 frames the banner moves 4 units towards the viewer per frame and fades by 2%
            // per frame. At frame 25 its z is 50 and its alpha is 0.5, and at frame 50 it is
            // hidden.
            if(bannerTimer < 50) {
                messageBanner.setTranslation((float)(bannerX >> 1), (float)70, (float)(-50 + (bannerTimer << 2)));
                messageBanner.setOrientation((float)45, (float)1, (float)0, (float)0);
                messageBanner.setAlphaFactor(Math.max((100 - (bannerTimer << 1)) / 100.0F, 0.0F));

                if(++bannerTimer == 50) {
                    messageBanner.setRenderingEnable(false);
                }
            }

            if(!holdActive) {
                paddle.update();
            }

            // flags[3], flags[20] and flags[30] each run one action on the frame they reach zero;
            // flags[30] also restores the light intensity.
            if(flags[3] > 0) {
                --flags[3];

                if(flags[3] == 0) {
                    ResourceImage.releaseCaughtBalls();
                }
            }

            if(flags[20] > 0) {
                --flags[20];

                if(flags[20] == 0) {
                    ResourceImage.updateAll();
                }
            }

            if(flags[24] > 0) {
                --flags[24];
            }

            if(flags[25] > 0) {
                --flags[25];
            }

            if(flags[30] > 0) {
                --flags[30];

                if(flags[30] == 0) {
                    ResourceImage.updateEntities();
                    light.setIntensity((float)5);
                }
            }

            int pillarCount = pillars.size();
            int pillarIdx = 0;

            // Pillars slide towards evenly spaced slots and vanish when their flag runs out.
            for(; pillarIdx < pillarCount; pillarCount = pillars.size(), ++pillarIdx) {
                LevelSprite pillar = (LevelSprite)pillars.elementAt(pillarIdx);
                int targetX = 13 * (1 - pillarCount + (pillarIdx << 1));
                if(pillar.x != targetX) {
                    pillar.x -= (pillar.x - targetX) >> 2;
                }

                pillar.setTranslation((float)pillar.x, (float)-15, (float)0);

                // A pillar's slot is its index into flags. The pillar is removed once
                // that timer reaches 0.
                if(flags[pillar.slot] == 0) {
                    removePillar(pillar);
                }
            }

            // The camera follows the paddle. At Paddle.x 100 the target position is 25, 65, 0 and
            // the angles are 51 and 16.
            camera.setTargetPosition(Paddle.x / 4, 90 - Math.abs(Paddle.x >> 2), 0);
            camera.setTargetAngles((Math.abs(Paddle.x) << 4) / 100 + 35, (Paddle.x << 4) / 100);
            camera.targetDistanceOffset = 180 << 3;
            camera.update();
            int bonusCount = bonuses.size();
            int bi = 0;
            Bonus bonus;

            // After a removal, bi and bonusCount are both decremented so the element that shifted
            // into this slot is tested next.
            while(bi < bonusCount) {
                bonus = (Bonus)bonuses.elementAt(bi);
                bonus.fall();
                int bx = bonus.position[0];
                int by = bonus.position[1];

                // A bonus is caught when it is still above Paddle.edgeY and within Paddle.reach of
                // the paddle's x position. A bonus that falls below y = -10 is dropped and counted
                // through Bonus.countMissed.
                if(by >= Paddle.edgeY || Math.abs(bx - Paddle.x) >= Paddle.reach) {
                    if(by < -10) {
                        Bonus.countMissed();
                        removeBonus(bonus);
                        --bi;
                        --bonusCount;
                    }
                }
                else {
                    bonus.activate(false);
                    removeBonus(bonus);
                    --bi;
                    --bonusCount;
                }

                ++bi;
            }

            // Runs every frame, even while the simulation is frozen.
            BorderFrame.applyPulse();

            // A positive flags[23] freezes the simulation; it is set by the no-ball check above
            // and by activateBoost.
            if(flags[23] <= 0) {
                if(!holdActive) {
                    if(cooldown > 0) {
                        --cooldown;
                    }

                    // During play one point drains every five frames, which is 50 points over 250
                    // frames.
                    if(state == 2 && phase == 0 && score > 0) {
                        --score;
                    }

                    // An idle comboTimer of 0 never counts. After 50 frames the combo either
                    // spawns a bonus or is dropped. Pending bonuses cancel it, and a board with
                    // bricks left at z 0 makes it retry every frame.
                    if(comboTimer > 0 && ++comboTimer > 50) {
                        if(bonuses.size() == 0) {
                            if(isBoardClear()) {
                                // The random index picks the bonus type from bonusLevels; its
                                // sign in bonusSigns sets what it adds to maxScore.
                                int bonusIndex = GameUtils.randomInt(bonusLevels.length, false);
                                switch(Bonus.bonusSigns[bonusLevels[bonusIndex]]) {
                                    case -1:
                                        maxScore += 500;
                                        break;

                                    case 0:
                                        maxScore += 250;
                                        break;

                                    case 1:
                                        maxScore += 100;
                                        break;
                                }

                                // maxScore grows before the spawn so the percentage stays relative
                                // to everything on offer.
                                spawnBonus(new int[] {0, 240, 150}, bonusLevels[bonusIndex]);
                                comboTimer = 0;
                            }
                        }
                        else {
                            comboTimer = 0;
                        }
                    }

                    int spriteCount = sprites.size();

                    for(int spriteIdx = 0; spriteIdx < spriteCount; ++spriteIdx) {
                        Particle particle = (Particle)sprites.elementAt(spriteIdx);
                        particle.step();

                        // Particles are kept 60 frames past their lifetime. The index is stepped
                        // back so that the element shifted into the freed slot is not skipped.
                        if(particle.age > particle.lifetime + 60) {
                            scene.removeChild(particle);
                            sprites.removeElementAt(spriteIdx);
                            --spriteCount;
                            --spriteIdx;
                        }
                    }

                    // The size is re-read on each iteration, so the list may change during an
                    // update.
                    for(int effectIdx = 0; effectIdx < effects.size(); ++effectIdx) {
                        ((LightningEffect)effects.elementAt(effectIdx)).update();
                    }

                    // Bricks only move or count in states 1 and 2, and the counts restart from
                    // zero each frame.
                    if(state == 1 || state == 2) {
                        settledCount = 0;
                        flatCount = 0;
                        int cellCount = cells.size();

                        for(int cellIdx = 0; cellIdx < cellCount; ++cellIdx) {
                            BrickPiece brick;
                            // A brick whose fallTimer is 59 or more updates only on the frame
                            // where phase equals its duePhase. The index is then revisited with a
                            // fresh size, because the update can remove bricks.
                            if((brick = (BrickPiece)cells.elementAt(cellIdx)).fallTimer >= 59) {
                                if(brick.duePhase == phase) {
                                    brick.update();
                                    --cellIdx;
                                    cellCount = cells.size();
                                }
                            }
                            else {
                                brick.update();

                                if(brick.fallTimer <= 0) {
                                    ++settledCount;

                                    if(brick.slideOffset == 0.0F && brick.type <= 6) {
                                        ++flatCount;
                                    }
                                }
                            }
                        }
                    }

                    // Balls move only in state 2, and the size is read on each iteration because a
                    // ball update may remove balls.
                    if(state == 2) {
                        // After 750 frames of play, ResourceImage.changeBallSpeed is called on every
                        // frame that follows.
                        if(stateTimer > 750) {
                            ResourceImage.changeBallSpeed(false, true);
                        }

                        for(int ballIdx = 0; ballIdx < balls.size(); ++ballIdx) {
                            ((BallSprite)balls.elementAt(ballIdx)).update();
                        }

                        if(flags[22] > 0) {
                            --flags[22];
                        }
                    }
                    else if(state == 4) {
                        // In the end sequence the speed level drops on phases 0 and 3, which is
                        // two frames in five, so a level of 8 reaches 0 in about 20 frames. Balls
                        // are renormalised to the slower speed and stopped at 0.
                        BallSprite.speedLevel -= (BallSprite.speedLevel > 0 && phase % 3 == 0 ? 1 : 0);

                        for(int ballIdx = 0; ballIdx < balls.size(); ++ballIdx) {
                            if(BallSprite.speedLevel != 0) {
                                ((BallSprite)balls.elementAt(ballIdx)).normalizeVelocity();
                            }
                            else {
                                ((BallSprite)balls.elementAt(ballIdx)).velocity[0] = 0.0F;
                                ((BallSprite)balls.elementAt(ballIdx)).velocity[1] = 0.0F;
                            }

                            ((BallSprite)balls.elementAt(ballIdx)).update();
                        }
                    }

                    switch(gameMode) {
                        case 3:
                            // Mode 3 drains speedLevel/4 per play frame in classic mode and
                            // speedLevel/8 in open play. At open speed 6, 240 units last 320
                            // frames. Once the timer is empty the level is lost, unless it is
                            // already ending.
                            if(timeLeft > 0.0F) {
                                if(state == 2) {
                                    if(classicMode) {
                                        timeLeft -= BallSprite.speedLevel / 4.0F;
                                    }
                                    else {
                                        timeLeft -= BallSprite.speedLevel / 8.0F;
                                    }
                                }
                            }
                            else if(state != 4) {
                                endLevel(false);
                            }
                            break;

                        case 4:
                            if(state == 2) {
                                // 64 or more flat bricks lose the level. The empty branch skips a
                                // drop while the timer is still positive and more than 10 bricks
                                // are settled, or once maxSpawns is reached; the timer is
                                // decremented every frame either way.
                                if(flatCount >= 64) {
                                    endLevel(false);
                                }
                                else if((timeLeft -= 1.0F) > 0.0F && settledCount > 10 || spawnedCount >= maxSpawns) {
                                }
                                else {
                                    // Drop a randomly mirrored/rotated shape at a random spot.
                                    ++spawnedCount;
                                    int shapeIdx = GameUtils.randomInt(DifficultyTable.shapeCells.length, false);
                                    int brickType = GameUtils.randomInt(6, false);
                                    int length = DifficultyTable.shapeCells[shapeIdx].length;
                                    int[][] layout = new int[length][2];

                                    for(int partIdx = 0; partIdx < length; ++partIdx) {
                                        layout[partIdx][0] = DifficultyTable.shapeCells[shapeIdx][partIdx][0];
                                        layout[partIdx][1] = DifficultyTable.shapeCells[shapeIdx][partIdx][1];
                                    }

                                    int width = DifficultyTable.shapeSizes[shapeIdx][0];
                                    int height = DifficultyTable.shapeSizes[shapeIdx][1];
                                    // Eight variants: 0 keeps the shape, 1 and 4 mirror one axis,
                                    // 5 mirrors both, and 2, 3, 6 and 7 swap axes. For the
                                    // swapping variants width and height are exchanged first so
                                    // that mirroring uses the rotated extents; with variant 1 and
                                    // width 3, cell x 0 becomes 2.
                                    int transform = GameUtils.randomInt(8, false);

                                    if(transform == 2 || transform == 3 || transform == 6 || transform == 7) {
                                        int swap = width;
                                        width = height;
                                        height = swap;
                                    }

                                    for(int cellIdx = 0; cellIdx < length; ++cellIdx) {
                                        switch(transform) {
                                            case 1:
                                                layout[cellIdx][0] = width - layout[cellIdx][0] - 1;
                                                break;

                                            case 2:
                                                int oldX = layout[cellIdx][0];
                                                layout[cellIdx][0] = layout[cellIdx][1];
                                                layout[cellIdx][1] = oldX;
                                                break;

                                            case 3:
                                                oldX = layout[cellIdx][0];
                                                layout[cellIdx][0] = width - layout[cellIdx][1] - 1;
                                                layout[cellIdx][1] = oldX;
                                                break;

                                            case 4:
                                                layout[cellIdx][1] = height - layout[cellIdx][1] - 1;
                                                break;

                                            case 5:
                                                layout[cellIdx][0] = width - layout[cellIdx][0] - 1;
                                                layout[cellIdx][1] = height - layout[cellIdx][1] - 1;
                                                break;

                                            case 6:
                                                oldX = layout[cellIdx][0];
                                                layout[cellIdx][0] = layout[cellIdx][1];
                                                layout[cellIdx][1] = height - oldX - 1;
                                                break;

                                            case 7:
                                                oldX = layout[cellIdx][0];
                                                layout[cellIdx][0] = width - layout[cellIdx][1] - 1;
                                                layout[cellIdx][1] = height - oldX - 1;
                                                break;
                                        }
                                    }

                                    // Cells sit on a 20-unit grid. With offsetX -5, cell x 0 lands
                                    // at -90, and with height 2 and a random draw of 0, offsetY is
                                    // 11, so cell y 0 lands at 210.
                                    int offsetX = GameUtils.randomInt(10 - width + 1, false) - 5;
                                    int offsetY = 12 - GameUtils.randomInt(9 - height + 1, false) - height + 1;
                                    // At most the first cell of a dropped shape carries an extra,
                                    // and only when the one-in-five draw succeeds.
                                    boolean giveExtra = GameUtils.randomInt(5, false) == 0;
                                    // Index 0 is the type, 1 and 2 are filled per cell with x and
                                    // y, 3 is the height the piece falls from, and 7 is the extra.
                                    int[] spawn = new int[] {brickType, 0, 0, 150, 20, 20, 20, 0, 0, 0};

                                    for(int partIdx = 0; partIdx < length; ++partIdx) {
                                        spawn[1] = (offsetX + layout[partIdx][0]) * 20 + 10;
                                        spawn[2] = (offsetY + layout[partIdx][1]) * 20 - 10;

                                        if(giveExtra) {
                                            spawn[7] = GameUtils.randomInt(31, false) + 1;
                                            giveExtra = false;
                                        }
                                        else {
                                            spawn[7] = 0;
                                        }

                                        BrickPiece brick = new BrickPiece((Mesh)cellMesh.duplicate(), spawn);
                                        cells.addElement(brick);
                                        boardGroup.addChild(brick);
                                        int type = brick.type;
                                        int extra = brick.extra;
                                        maxScore += (type == 30 ? 5 : (type < 20 ? (type == 7 ? 0 : 50) : 100));

                                        if(extra != 0 && type != 7) {
                                            switch(Bonus.bonusSigns[extra]) {
                                                case -1:
                                                    maxScore += 500;
                                                    break;

                                                case 0:
                                                    maxScore += 250;
                                                    break;

                                                case 1:
                                                    maxScore += 100;
                                                    break;
                                            }
                                        }
                                    }

                                    // Each drop restarts the gap, so the next shape waits
                                    // timerReset frames unless 10 or fewer bricks are settled.
                                    timeLeft = (float)timerReset;
                                }
                            }
                            break;
                    }

                    // Holding the control swaps the ticker's tick for update.
                    GameTicker.tick();
                }
                else {
                    GameTicker.update();
                }
            }
            else {
                // The frozen branch counts flags[23] down. Caught balls are kept glued to the
                // paddle at their catch offset so they follow it, because the paddle still moves.
                --flags[23];

                if(flags[23] == 0 && CareerWorld.option134On) {
                    camera.triggerFlash();
                }

                if(Paddle.locked) {
                    for(int ballIdx = 0; ballIdx < balls.size(); ++ballIdx) {
                        BallSprite ball = (BallSprite)balls.elementAt(ballIdx);
                        if(ball.caught) {
                            ball.position[0] = Paddle.x + ball.catchOffset;
                            ball.position[1] = (float)Paddle.edgeY;
                            ball.setTranslation(ball.position[0], ball.position[1], (float)5);
                        }
                    }
                }
            }

            // stateTimer restarts in endLevel. With option133On, each remaining ball bursts into
            // six particles at frame 25, and at frame 50 a win goes to finishLevel and a loss to
            // the end menu.
            if(state == 4) {
                if(CareerWorld.option133On) {
                    if(stateTimer >= 25) {
                        if(balls.size() != 0) {
                            while(balls.size() > 0) {
                                BallSprite source = (BallSprite)balls.elementAt(0);

                                // Spark frames cycle 15, 19, 23, 27, 31, 15 and scales cycle 5, 7,
                                // 9, 11, 5, 7.
                                for(int spark = 0; spark < 6; ++spark) {
                                    spawnSprite(GameUtils.sparks[source.frameIndex], 15 + (spark % 5 << 2), true, GameUtils.randomInt(7, true),
                                            GameUtils.randomInt(7, true), GameUtils.randomInt(15, false), source.position[0],
                                            source.position[1], (float)5, 5 + (spark % 4 << 1), true);
                                }

                                removeBallAt(0);
                            }

                            if(CareerWorld.option134On) {
                                camera.triggerFlash();
                            }
                        }

                        if(stateTimer >= 50) {
                            if(resultPending) {
                                finishLevel(true);
                            }
                            else {
                                PauseMenu.showEndMenu();
                            }
                        }
                    }
                }
                else if(stateTimer >= 50) {
                    if(resultPending) {
                        finishLevel(true);
                    }
                    else {
                        PauseMenu.showEndMenu();
                    }
                }
            }

            // On phases 0 and 3 a random hidden brick is shown with texture -1 and selected. On
            // other frames the selected brick gets its real texture: types 20 to 29 use 8, type 30
            // uses 9, and other types their own number. When none remain, state becomes 1 and the
            // ticker count restarts.
            if(state == 0) {
                boolean needPick = false;
                if(freeSlots.size() > 0) {
                    if(phase % 3 == 0) {
                        Integer slotBox = (Integer)freeSlots.elementAt(GameUtils.randomInt(freeSlots.size(), false));
                        int slotIndex = slotBox.intValue();
                        ((BrickPiece)cells.elementAt(slotIndex)).setTexture2(-1);
                        ((BrickPiece)cells.elementAt(slotIndex)).setRenderingEnable(true);
                        freeSlots.removeElement(slotBox);
                        selectedCell = slotIndex;
                    }
                    else {
                        needPick = true;
                    }
                }
                else {
                    needPick = true;
                    state = 1;
                    GameTicker.tickCount = 0;
                }

                if(needPick) {
                    int texture = ((BrickPiece)cells.elementAt(selectedCell)).type;
                    if(texture >= 20 && texture < 30) {
                        texture = 8;
                    }
                    else if(texture == 30) {
                        texture = 9;
                    }

                    ((BrickPiece)cells.elementAt(selectedCell)).setTexture2(texture);
                    return;
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the timer so the fall-and-fade animation replays; x is halved when placed.
     */
    public static void showBanner(String text, int x) {
        messageBanner.setText(text);
        bannerTimer = 0;
        bannerX = x;
        messageBanner.setTranslation((float)(bannerX >> 1), (float)100, (float)(-50 + (bannerTimer << 1)));
        messageBanner.setRenderingEnable(true);
    }

    public static void addScore(int points) {
        score += points;
    }

    /**
     * With option136On, and while flags[30] is not running, a copy of the board flipped in z and
     * the frame mesh are attached only for this render and detached afterwards, so between frames
     * the scene never contains them.
     */
    public static void paint(Graphics graphics) {
        if(CareerWorld.option136On && flags[30] == 0) {
            mirrorGroup = (Group)boardGroup.duplicate();
            mirrorGroup.setScale((float)1, (float)1, (float)-1);
            scene.addChild(mirrorGroup);
            scene.addChild(frameMesh);
        }

        try {
            // The target is released in the finally block, so it is released even when rendering
            // throws.
            renderer.bindTarget(graphics, true, 0);
            renderer.render(scene);
        }
        catch(Exception ex) {
            System.out.println("MyWorld.paint(): " + ex);
            ex.printStackTrace();
        }
        finally {
            if(renderer != null) {
                renderer.releaseTarget();
            }
        }

        if(CareerWorld.option136On && flags[30] == 0) {
            scene.removeChild(mirrorGroup);
            scene.removeChild(frameMesh);
            mirrorGroup = null;
        }
    }

    /**
     * Positions are box centres and size acts as a half extent in x and y. In z, the box runs from
     * the position up by its size. Boxes count as neighbours when they overlap, or touch on
     * exactly one axis while overlapping on the other two. With x half-sizes of 10, bricks at x 0
     * and 20 sharing y and z touch faces and qualify; offset diagonally by 20 in both x and y,
     * they do not.
     */
    public static void triggerNeighbors(BrickPiece brick, boolean sameType) {
        int type = brick.type;
        int[] pos = brick.position;
        int[] dims = brick.size;
        int cellCount = cells.size();

        for(int i = 0; i < cellCount; ++i) {
            BrickPiece other = (BrickPiece)cells.elementAt(i);
            int[] otherPos = other.position;
            int[] otherDims = other.size;
            int dx = Math.abs(pos[0] - otherPos[0]);
            int sumX = dims[0] + otherDims[0];
            int dy = Math.abs(pos[1] - otherPos[1]);
            int sumY = dims[1] + otherDims[1];
            int dz = Math.abs(pos[2] + (dims[2] >> 1) - (otherPos[2] + (otherDims[2] >> 1)));
            int sumZ = dims[2] + otherDims[2] >> 1;

            // Comparing array references skips the brick itself.
            if(pos != otherPos || dims != otherDims) {
                if((dx <= sumX && dy < sumY && dz < sumZ) || (dx < sumX && dy <= sumY && dz < sumZ) ||
                        (dx < sumX && dy < sumY && dz <= sumZ)) {
                    // With sameType set, only neighbours of the same type begin landing.
                    if(!sameType || type == other.type) {
                        other.beginLanding();
                    }
                }
            }
        }
    }

    /**
     * Moves only when no visible brick of the current colour remains. It scans forward through
     * colours 0 to 5, wrapping around, and stops at the first colour with a visible brick, or back
     * at the start. From colour 2, with nothing of types 2 or 3 visible and type 4 present, it
     * lands on 4.
     */
    public static void cycleColor() {
        int startColor = colorIndex;
        if(!hasActiveColor(startColor)) {
            colorIndex = colorIndex < 5 ? colorIndex + 1 : 0;

            while(!hasActiveColor(colorIndex) && startColor != colorIndex) {
                colorIndex = colorIndex < 5 ? colorIndex + 1 : 0;
            }

            int cellCount = cells.size();

            for(int i = 0; i < cellCount; ++i) {
                BrickPiece brick = (BrickPiece)cells.elementAt(i);
                brick.setTexture2(brick.type);
            }

            setTheme(DifficultyTable.palette[colorIndex]);

            if(CareerWorld.option134On) {
                camera.triggerFlash();
            }
        }
    }

    /**
     * A colour is a brick type, and only visible bricks count.
     */
    private static boolean hasActiveColor(int color) {
        boolean found = false;
        int cellCount = cells.size();

        for(int i = 0; i < cellCount; ++i) {
            BrickPiece brick = (BrickPiece)cells.elementAt(i);
            if(brick.type == color && brick.isRenderingEnabled()) {
                found = true;
            }
        }

        return found;
    }

    /**
     * Types 7 and 30 never need clearing. In mode 4 with drops still due, an empty board zeroes
     * timeLeft so the next shape falls instead of ending the level.
     */
    public static void checkClear() {
        boolean allClear = true;
        int cellCount = cells.size();

        for(int i = 0; i < cellCount; ++i) {
            BrickPiece brick = (BrickPiece)cells.elementAt(i);
            if(brick.type != 7 && brick.type != 30 &&
                    brick.isRenderingEnabled()) {
                allClear = false;
            }
        }

        if(allClear) {
            if(gameMode == 4 && spawnedCount < maxSpawns) {
                timeLeft = 0.0F;
            }
            else {
                endLevel(true);
            }
        }
    }

    /**
     * Uses the same neighbour test as triggerNeighbors but without skipping the brick itself.
     * Matching bricks get the phase one step behind the current one; phase 0 gives 4.
     */
    public static void propagateHit(BrickPiece brick, int targetType, int newTarget) {
        int[] pos = brick.position;
        int[] dims = brick.size;
        int cellCount = cells.size();

        for(int i = 0; i < cellCount; ++i) {
            BrickPiece other = (BrickPiece)cells.elementAt(i);
            int[] otherPos = other.position;
            int[] otherDims = other.size;
            int dx = Math.abs(pos[0] - otherPos[0]);
            int sumX = dims[0] + otherDims[0];
            int dy = Math.abs(pos[1] - otherPos[1]);
            int sumY = dims[1] + otherDims[1];
            int dz = Math.abs(pos[2] + (dims[2] >> 1) - (otherPos[2] + (otherDims[2] >> 1)));
            int sumZ = dims[2] + otherDims[2] >> 1;

            if((dx <= sumX && dy < sumY && dz < sumZ) || (dx < sumX && dy <= sumY && dz < sumZ) ||
                    (dx < sumX && dy < sumY && dz <= sumZ)) {
                if(targetType == other.type) {
                    other.setTarget((phase + 5 - 1) % 5, newTarget);
                }
            }
        }
    }

    // Returns how far the brick can move along x, y (in its velocity direction)
    // and down along z before hitting the board edge or a settled brick.
    public static int[] computeSlideLimits(BrickPiece brick) {
        // The board spans x -100 to 100, y 60 to 240, and z down to 0. A brick at x 50 with
        // half-width 10 moving right has 40 units of room before other bricks are considered.
        int[] pos = brick.position;
        int[] dims = brick.size;
        int[] velocity = brick.velocity;
        int[] limits = new int[3];
        limits[0] = (velocity[0] > 0 ? 100 - pos[0] : pos[0] - -100) - brick.size[0];
        limits[1] = (velocity[1] > 0 ? 240 - pos[1] : pos[1] - 60) - brick.size[1];
        limits[2] = pos[2];
        boolean[] overlap = new boolean[3];
        int cellCount = cells.size();

        for(int i = 0; i < cellCount; ++i) {
            BrickPiece other = (BrickPiece)cells.elementAt(i);
            // Only bricks whose fallTimer is 0 block movement. The brick itself never lowers a
            // limit, because it is neither beyond itself on an axis nor below itself.
            if(other.fallTimer == 0) {
                int[] otherPos = other.position;
                int[] otherDims = other.size;
                overlap[0] = Math.abs(pos[0] - otherPos[0]) < dims[0] + otherDims[0];
                overlap[1] = Math.abs(pos[1] - otherPos[1]) < dims[1] + otherDims[1];
                // The z overlap uses the height of whichever brick is lower.
                overlap[2] = Math.abs(pos[2] - otherPos[2]) < (pos[2] > otherPos[2] ? otherDims[2] : dims[2]);

                int gap;
                // The gap is the free space between facing sides; the nearest blocking brick in
                // the direction of travel wins.
                if(overlap[1] && overlap[2] && velocity[0] != 0) {
                    if(velocity[0] > 0) {
                        if(otherPos[0] > pos[0] && (gap = otherPos[0] - pos[0] - dims[0] - otherDims[0]) < limits[0]) {
                            limits[0] = gap;
                        }
                    }
                    else {
                        if(otherPos[0] < pos[0] && (gap = pos[0] - otherPos[0] - dims[0] - otherDims[0]) < limits[0]) {
                            limits[0] = gap;
                        }
                    }
                }

                if(overlap[0] && overlap[2] && velocity[1] != 0) {
                    if(velocity[1] > 0) {
                        if(otherPos[1] > pos[1] && (gap = otherPos[1] - pos[1] - dims[1] - otherDims[1]) < limits[1]) {
                            limits[1] = gap;
                        }
                    }
                    else {
                        if(otherPos[1] < pos[1] && (gap = pos[1] - otherPos[1] - dims[1] - otherDims[1]) < limits[1]) {
                            limits[1] = gap;
                        }
                    }
                }

                // The z limit shrinks to the distance down to the top of the highest settled brick
                // that overlaps in x and y.
                if(otherPos[2] < pos[2] && overlap[0] && overlap[1] &&
                        pos[2] - (otherPos[2] + otherDims[2]) < limits[2]) {
                    limits[2] = pos[2] - (otherPos[2] + otherDims[2]);
                }
            }
        }

        return limits;
    }

    public static void spawnSprite(Sprite3D sprite, int frame, boolean enabled, int dx, int dy, int dz, float x, float y, float z,
            float scale, boolean reverse) {
        // The new particle is always created enabled, and it is tracked in sprites so updateGame
        // ages and removes it.
        Particle particle = new Particle(sprite, frame, true, dx, dy, dz, reverse);
        scene.addChild(particle);
        particle.setTranslation(x, y, z);
        particle.setScale(scale, scale, 1);
        sprites.addElement(particle);
    }

    public static void spawnBonus(int[] pos, int type) {
        Bonus bonus = new Bonus(pos, type);
        scene.addChild(bonus);
        // The bonus is lifted 9 units above the given z and drawn at 25 units square.
        bonus.setTranslation((float)pos[0], (float)pos[1], (float)(pos[2] + 9));
        bonus.setScale((float)25, (float)25, (float)1);
        bonuses.addElement(bonus);
    }

    /**
     * Both removal helpers detach from the scene graph and the list together, so the two stay in
     * step.
     */
    private static void removeBonus(Bonus bonus) {
        scene.removeChild(bonus);
        bonuses.removeElement(bonus);
    }

    public static void removeCell(BrickPiece brick) {
        boardGroup.removeChild(brick);
        cells.removeElement(brick);
    }

    public static void spawnBall(int index) {
        // Blocked while the hold control is down; the new ball starts with frame 7 at y 10.
        boolean held = BrixCanvas.bottomLeftHeld || BrixCanvas.keyStates[7];
        if(!held) {
            BallSprite ball;
            (ball = new BallSprite(7)).position[1] = (float)10;
            scene.addChild(ball);
            balls.addElement(ball);
        }
    }

    /**
     * Removes the ball at the front of balls; callers here pass 0.
     */
    private static void removeBallAt(int index) {
        removeBall((BallSprite)balls.elementAt(0));
    }

    public static void removeBall(BallSprite ball) {
        scene.removeChild(ball);
        balls.removeElement(ball);
    }

    /**
     * Only the scale is set here; updateGame places the pillar on its slot each frame.
     */
    public static void spawnPillar(int level) {
        LevelSprite pillar = new LevelSprite(level);
        scene.addChild(pillar);
        pillar.setScale((float)20, (float)20, (float)1);
        pillars.addElement(pillar);
    }

    public static void removePillar(LevelSprite pillar) {
        scene.removeChild(pillar);
        pillars.removeElement(pillar);
    }

    /**
     * Any bonus still falling is credited to score and burst into sparks. Sign -1 gives 500 points
     * and sparks[0], sign 1 gives 100 points and sparks[1], and sign 0 gives 250 points with
     * sparks[3]; another sign gives no points and sparks[3].
     */
    private static void endLevel(boolean won) {
        resultPending = won;
        state = 4;

        while(!bonuses.isEmpty()) {
            Bonus bonus = (Bonus)bonuses.firstElement();
            switch(Bonus.bonusSigns[bonus.type]) {
                case -1:
                    score += 500;
                    break;

                case 0:
                    score += 250;
                    break;

                case 1:
                    score += 100;
                    break;
            }

            removeBonus(bonus);

            for(int i = 0; i < 5; ++i) {
                spawnSprite(GameUtils.sparks[Bonus.bonusSigns[bonus.type] == -1 ? 0
                        : (Bonus.bonusSigns[bonus.type] == 1 ? 1 : 3)], 15 + (i % 5 << 2), true, GameUtils.randomInt(7, true),
                        GameUtils.randomInt(7, true), GameUtils.randomInt(15, false), bonus.position[0], bonus.position[1],
                        bonus.position[2], 5 + (i % 4 << 1), true);
            }
        }

        if(CareerWorld.option134On) {
            camera.triggerFlash();
        }

        // Score against maxScore scaled down by 1.02, in hundredths of a percent with a minimum of
        // 1. With score 1000 and maxScore 2040 the divisor is 2000, giving 5000, shown as 50.0%.
        percentScore = Math.max(1, (int)(score * 100.0F / (maxScore / 1.02F) * 100.0F));
        stateTimer = 0;

        // Each challenge level checks one statistic, and its challengeId indexes
        // CareerWorld.achieved. Other classic levels leave challengeMet false, so their banner
        // shows the percentage or the loss text.
        if(classicMode) {
            boolean challengeMet = false;
            int challengeId = 0;

            if(levelIndex == 5) {
                if(paddleHits <= 1) {
                    challengeMet = true;
                }

                challengeId = 0;
            }
            else if(levelIndex == 8) {
                if(brickHits <= 6) {
                    challengeMet = true;
                }

                challengeId = 1;
            }
            else if(levelIndex == 12) {
                if(paddleHits == 0) {
                    challengeMet = true;
                }

                challengeId = 2;
            }
            else if(levelIndex == 18) {
                if(bonusesMissed == 0) {
                    challengeMet = true;
                }

                challengeId = 3;
            }
            else if(levelIndex == 26) {
                if(!rewindUsed) {
                    challengeMet = true;
                }

                challengeId = 4;
            }
            else if(levelIndex == 31) {
                if(ballsLost == 0) {
                    challengeMet = true;
                }

                challengeId = 5;
            }
            else if(levelIndex == 33) {
                if(bonusesMissed == 0) {
                    challengeMet = true;
                }

                challengeId = 6;
            }
            else if(levelIndex == 36) {
                if(bonusesCaught == 0) {
                    challengeMet = true;
                }

                challengeId = 7;
            }
            else if(levelIndex == 41) {
                if(paddleHits <= 4) {
                    challengeMet = true;
                }

                challengeId = 8;
            }
            else if(levelIndex == 45) {
                if(!splitUsed) {
                    challengeMet = true;
                }

                challengeId = 9;
            }
            else if(levelIndex == 48) {
                if(bonusesMissed == 0 && !rewindUsed) {
                    challengeMet = true;
                }

                challengeId = 10;
            }
            else if(levelIndex == 50) {
                if(bonusesCaught == 0) {
                    challengeMet = true;
                }

                challengeId = 11;
            }
            else if(levelIndex == 51) {
                if(score == 0) {
                    challengeMet = true;
                }

                challengeId = 12;
            }
            else if(levelIndex == 52) {
                if(bonusesCaught == 0 && paddleHits == 0) {
                    challengeMet = true;
                }

                challengeId = 13;
            }

            String text;
            // The achievement is stored and saved with saveRecord(1) only the first time it is
            // met.
            if(won && challengeMet) {
                if(!CareerWorld.achieved[challengeId]) {
                    CareerWorld.achieved[challengeId] = true;
                    SaveLoad.saveRecord(1);
                }

                text = (String)Translations.strings.get("challengeWon");
            }
            else {
                text = won ? percentScore / 100.0F + "%" : (String)Translations.strings.get("lost");
            }

            showBanner(text, Paddle.x);
            return;
        }

        showBanner(won ? percentScore / 100.0F + "%" : (String)Translations.strings.get("lost"), Paddle.x);
    }

    /**
     * In classic mode the unlock is recorded only when requested. The map then returns to menu11
     * with this level selected, and its cursor text comes from unlockState: -1 shows locked, 0
     * unlocked, and anything else is hundredths of a percent.
     */
    public static void finishLevel(boolean recordResult) {
        if(classicMode) {
            if(recordResult) {
                CareerWorld.updateUnlocks(levelIndex, percentScore);
            }

            CareerWorld.buildMap();
            CareerWorld.updateVisibility();
            CareerWorld.menuId = "menu11";
            CareerWorld.selection = levelIndex;
            BrixCanvas.screenState = 1;

            if(CareerWorld.unlockState[CareerWorld.selection] == -1) {
                CareerWorld.cursorFront.setText((String)Translations.strings.get("locked"));
                CareerWorld.cursorBack.setText((String)Translations.strings.get("locked"));
            }
            else if(CareerWorld.unlockState[CareerWorld.selection] == 0) {
                CareerWorld.cursorFront.setText((String)Translations.strings.get("unlocked"));
                CareerWorld.cursorBack.setText((String)Translations.strings.get("unlocked"));
            }
            else {
                CareerWorld.cursorFront.setText(CareerWorld.unlockState[CareerWorld.selection] / 100.0F + "%");
                CareerWorld.cursorBack.setText(CareerWorld.unlockState[CareerWorld.selection] / 100.0F + "%");
            }

            ((BackdropPanel)CareerWorld.items.elementAt(CareerWorld.selection)).setTargetScale(40, 40, 40);
            resetState();
            return;
        }

        if(recordResult) {
            // Mode and level are captured first, because resetState clears them. The next level
            // then uses the same mode setting.
            boolean wasClassic = classicMode;
            int currentLevel = levelIndex;
            resetState();
            startLevel(currentLevel + 1, wasClassic, CareerWorld.option122Value, false);
            score = 0;
        }
        else {
            CareerWorld.menuId = "menu12";
            CareerWorld.selection = levelIndex;
            CareerWorld.buildIcons();
            BrixCanvas.screenState = 1;
            resetState();
        }
    }

    public static void resetState() {
        // Each loop removes the front element until the list is empty. The effects loop ends only
        // if ResourceImage.removeEffect takes the effect out of effects.
        while(cells.size() > 0) {
            removeCell((BrickPiece)cells.elementAt(0));
        }

        while(balls.size() > 0) {
            removeBallAt(0);
        }

        while(sprites.size() > 0) {
            scene.removeChild((Particle)sprites.elementAt(0));
            sprites.removeElementAt(0);
        }

        while(pillars.size() > 0) {
            removePillar((LevelSprite)pillars.elementAt(0));
        }

        while(bonuses.size() > 0) {
            removeBonus((Bonus)bonuses.elementAt(0));
        }

        while(effects.size() > 0) {
            ResourceImage.removeEffect((LightningEffect)effects.elementAt(0));
        }

        camera.reset();
        paddle.reset();
        BallSprite.resetLevels();
        barLevel = 0;
        score = 0;
        scoreBar.setNumber(barLevel);
        messageBanner.setRenderingEnable(false);
        bannerTimer = 100;
        bannerX = 0;
        flags[2] = 0;
        BorderFrame.hideBottom();
        BorderFrame.setBaseColor(0, 255, 0);
        colorIndex = 0;
        gameMode = 0;
        timeLeft = 500.0F;
        classicMode = true;
        spawnedCount = 0;
        levelIndex = 0;
        phase = 0;
        // A fresh array clears every effect timer at once.
        flags = new int[32];
        selectedCell = 0;
        themeIndex = 0;
        bgColor = 0;
        stateTimer = 0;
        resultPending = false;
    }

    /**
     * Costs 100 points during play and sets flags[23] to 75. That freezes the simulation for 75
     * frames while the paddle keeps moving and caught balls follow it.
     */
    public static void activateBoost() {
        if(score >= 100) {
            if(state == 2) {
                score -= 100;
                flags[23] = 75;
            }
        }
    }

    public static void splitBall() {
        // Needs at least 50 points, no cooldown, fewer than 8 balls in play, no hold, and at least
        // one ball.
        if(score >= 50 && cooldown == 0) {
            int countActive = 0;
            int size = balls.size();

            for(int i = 0; i < size; ++i) {
                if(((BallSprite)balls.elementAt(i)).stateTimer < 7) {
                    ++countActive;
                }
            }

            if(countActive < 8) {
                boolean held = BrixCanvas.bottomLeftHeld || BrixCanvas.keyStates[7];

                if(balls.size() > 0 && !held) {
                    int bestY = 0;
                    int bestIdx = 0;

                    // Picks the highest ball by y, which must be above 5. A tie keeps the earlier
                    // ball.
                    for(int i = 0; i < balls.size(); ++i) {
                        BallSprite candidate = (BallSprite)balls.elementAt(i);
                        if(candidate.position[1] > bestY) {
                            bestIdx = i;
                            bestY = (int)candidate.position[1];
                        }
                    }

                    if(bestY > 5) {
                        score -= 50;
                        BallSprite source = (BallSprite)balls.elementAt(bestIdx);
                        float vx = source.velocity[0];
                        float vy = source.velocity[1];
                        float px = source.position[0];
                        float py = source.position[1];
                        int frame = source.frameIndex;
                        int animState = source.animState;
                        int hold = source.holdTimer;
                        // The two balls leave on either side of doubled velocity plus a
                        // perpendicular. For velocity 0, 1 the source gets -1, 2 and the copy gets
                        // 1, 2, both then normalised, about 27 degrees apart from the original on
                        // each side.
                        source.velocity = BallSprite.addVectors(new float[] {vx * 2, vy * 2}, new float[] {-vy, vx});
                        source.normalizeVelocity();
                        BallSprite split = new BallSprite(frame);
                        scene.addChild(split);
                        balls.addElement(split);
                        split.velocity = BallSprite.addVectors(new float[] {vx * 2, vy * 2}, new float[] {vy, -vx});
                        split.normalizeVelocity();
                        split.position[0] = px;
                        split.position[1] = py;
                        split.setTranslation(px, py, (float)5);
                        split.setAnimState(animState);
                        split.holdTimer = hold;
                        // A 60-frame cooldown blocks the next split. splitUsed records that a
                        // split happened, which fails the level-45 challenge.
                        cooldown = 60;
                        splitUsed = true;
                    }
                }
            }
        }
    }

    /**
     * Like checkClear, but only bricks resting at z 0 count. It stops at the first one found.
     */
    public static boolean isBoardClear() {
        boolean clear = true;
        int cellCount = cells.size();

        for(int i = 0; i < cellCount; ++i) {
            BrickPiece brick;
            if((brick = (BrickPiece)cells.elementAt(i)).type != 7 && brick.type != 30 &&
                    brick.isRenderingEnabled() && brick.position[2] == 0) {
                clear = false;
                break;
            }
        }

        return clear;
    }

    public static void spawnRow(int row) {
        int[][] layout;
        // Classic levels use the stored row for this level when it exists, and every other case
        // uses the generator.
        if(classicMode && DifficultyTable.pieceGroups[levelIndex][row] != null) {
            layout = DifficultyTable.pieceGroups[levelIndex][row];
        }
        else {
            layout = LevelGenerator.generate(true);
        }

        int length = layout.length;

        for(int i = 0; i < length; ++i) {
            int[] entry = layout[i];
            // The row drops in from 100 above its table height; the copy leaves the shared table
            // unchanged, so a row spawned again starts from the same height.
            int[] data = new int[entry.length];
            System.arraycopy(entry, 0, data, 0, entry.length);
            data[3] += 100;
            BrickPiece brick = new BrickPiece((Mesh)cellMesh.duplicate(), data);
            cells.addElement(brick);
            boardGroup.addChild(brick);
            int type = brick.type;
            int extra = brick.extra;
            // maxScore grows by the same brick and bonus values used in spawnLevelCells, except
            // that type 7 bricks add no bonus value here.
            maxScore += (type == 30 ? 5 : (type < 20 ? (type == 7 ? 0 : 50) : 100));

            if(extra != 0 && type != 7) {
                switch(Bonus.bonusSigns[extra]) {
                    case -1:
                        maxScore += 500;
                        break;

                    case 0:
                        maxScore += 250;
                        break;

                    case 1:
                        maxScore += 100;
                        break;
                }
            }
        }
    }

}
