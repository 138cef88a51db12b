/*
 * Moves one ball through the playfield, one step per tick, as a Sprite3D kept at depth 5 with a 2D
 * position and velocity. update() emits trail sparks, moves the ball, then adjusts velocity in a
 * fixed order: wall push-back, GameScene.flags effects, spin curve, paddle contact, nearest-brick
 * collision and the floor. sizeLevel, scaleUnit and speedLevel are static, so they apply to every
 * ball, and changing size also rewrites Paddle.reach and Paddle.edgeY. saveState and restoreState
 * keep 60 snapshots indexed by GameTicker.frame. A stateTimer above zero marks a lost ball
 * counting down to its removal.
 */
package src;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

/**
 * Positive y points away from the paddle: the ball starts at y -500, is lost below y -10, and is
 * pushed back above y 220.
 */
public final class BallSprite extends Sprite3D {
    /**
     * Magnitude is kept at speedLevel by normalizeVelocity, so only the direction of these
     * starting values matters.
     */
    float[] velocity = new float[]{1.0f, 9.0f};
    /**
     * Filled only when update made no other adjustment; the floor bounce reuses its vertical
     * value.
     */
    private float[] absVelocity = new float[2];
    float[] position = new float[]{0.0f, -500.0f};
    private int screenX, screenY;
    int frameIndex;
    /**
     * Zero while the ball is in play; from 1 up to 60 it counts the ticks after the ball was lost.
     */
    int stateTimer = 0;
    /**
     * Sideways offset added to each step while spinTimer is nonzero; the sign of spinTimer picks
     * the side.
     */
    private float spin = 0.0f;
    private int spinTimer = 0;
    /**
     * Ticks left in the current special animState before update returns it to state 0.
     */
    int holdTimer = 0;
    int animState = 0;
    /**
     * Size step from 0 to 4; scaleUnit is always 2 plus this value.
     */
    static int sizeLevel = 2;
    static int scaleUnit = 4;
    /**
     * Length of every normalized velocity, kept between 4 and 10 by adjustSpeed.
     */
    static int speedLevel = 6;
    /**
     * Holds last tick's adjusted flag so that a step following an adjusted one is renormalized.
     */
    boolean wasContact = false;
    private static Image2D[] frames;
    private static Image2D[] specialFrames;
    private static Image2D bwFrame;
    private static Appearance appearance;
    /**
     * Spark cadence: with a value above 1, a spark is emitted only every maxRepeat-th tick.
     */
    private static int maxRepeat;
    private int repeatCount = 1;
    private boolean flipFlag = false;
    boolean caught = false;
    /**
     * Horizontal offset from Paddle.x that a caught ball keeps while it rides the paddle.
     */
    int catchOffset = 1;
    /**
     * One slot per GameTicker.frame; that frame value must stay within 0 to 59.
     */
    private float[][] savedVelocity = new float[60][2];
    private float[][] savedPosition = new float[60][2];
    private float[] savedSpin = new float[60];
    private int[] savedSpinTimer = new int[60];

    public BallSprite(int frameIndex) {
        // frames is filled by the static block, so frameIndex must be below
        // DifficultyTable.palette.length.
        super(true, BallSprite.frames[frameIndex], BallSprite.appearance);
        this.setFrameIndex(frameIndex);
        // Scale is fixed when the ball is built: with scaleUnit 4 each axis scales by 12, and
        // later adjustSize calls do not resize existing balls.
        this.setScale(BallSprite.scaleUnit * 3, BallSprite.scaleUnit * 3,
                BallSprite.scaleUnit * 3);
        this.velocity[0] = 1.0f;
        this.velocity[1] = 9.0f;
        // Velocity (1, 9) has length about 9.06, so at speedLevel 6 it becomes about (0.66, 5.96).
        this.normalizeVelocity();
        this.position[1] = -500.0f;
        // The snapshot is taken while y is still -500; restoreState treats a restored y of -500 as
        // a rewind to before the ball existed and removes it.
        this.saveState();
        this.position[0] = Paddle.x;
        this.setTranslation(this.position[0], this.position[1], 5.0f);
        this.animState = 0;
        // Disabling depth writes lets the alpha-blended ball draw over other geometry without
        // hiding what is drawn later on layer 5.
        this.getAppearance().getCompositingMode().setDepthWriteEnable(false);
        this.getAppearance().setLayer(5);
        this.stateTimer = 0;
    }

    public final void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
        this.updateImage();
    }

    /**
     * Picks the texture by priority: the black-and-white frame while flags[30] is set, then the
     * palette frame for state 0, else the special frame for animState minus one.
     */
    public final void updateImage() {
        if (GameScene.flags[30] > 0) {
            this.setImage(BallSprite.bwFrame);
        } else if (this.animState == 0) {
            this.setImage(BallSprite.frames[this.frameIndex]);
        } else {
            this.setImage(BallSprite.specialFrames[this.animState - 1]);
        }
    }

    /**
     * The order of steps matters: velocity changes are applied after this tick's move, and paddle
     * and brick tests use the resulting next position.
     */
    public final void update() {
        boolean adjusted = false;
        if (this.animState != 0) {
            if (this.holdTimer > 0) {
                --this.holdTimer;
            } else {
                this.setAnimState(0);
            }
        }
        // A nonzero stateTimer means the ball was lost, so movement is skipped and only the
        // countdown runs.
        if (this.stateTimer == 0) {
            if (CareerWorld.option133On && GameScene.state == 2) {
                int life;
                float sparkX;
                float sparkY;
                float sparkZ;
                float sparkSize;
                Sprite3D spark;
                int jitterX;
                int jitterY;
                int jitterZ;
                // Cycles repeatCount from 1 to maxRepeat and spawns a spark only when the cycle
                // wraps back to 1.
                if (BallSprite.maxRepeat > 1) {
                    if (this.repeatCount < BallSprite.maxRepeat) {
                        ++this.repeatCount;
                    } else {
                        this.repeatCount = 1;
                        spark = GameUtils.sparks[this.frameIndex];
                        life = 8;
                        jitterX = GameUtils.randomInt(3, true);
                        jitterY = GameUtils.randomInt(3, true);
                        jitterZ = GameUtils.randomInt(3, true);
                        sparkX = this.position[0];
                        sparkY = this.position[1];
                        sparkZ = 5.0f;
                        // Alternating flipFlag makes successive sparks switch between size 3 and
                        // size 6.
                        sparkSize = this.flipFlag ? 3.0f : 6.0f;
                        GameScene.spawnSprite(spark, life, true, jitterX, jitterY, jitterZ, sparkX, sparkY, sparkZ,
                                sparkSize, false);
                        this.flipFlag = !this.flipFlag;
                    }
                } else {
                    int pass = 0;
                    // pass starts at 0, so this body runs once per tick and emits a single spark.
                    while (pass < 1.0f) {
                        spark = GameUtils.sparks[this.frameIndex];
                        life = 8;
                        jitterX = GameUtils.randomInt(3, true);
                        jitterY = GameUtils.randomInt(3, true);
                        jitterZ = GameUtils.randomInt(3, true);
                        sparkX = this.position[0];
                        sparkY = this.position[1];
                        sparkZ = 5.0f;
                        sparkSize = this.flipFlag ? 3.0f : 6.0f;
                        GameScene.spawnSprite(spark, life, true, jitterX, jitterY, jitterZ, sparkX, sparkY, sparkZ,
                                sparkSize, false);
                        this.flipFlag = !this.flipFlag;
                        ++pass;
                    }
                }
            }
            if (!this.caught) {
                this.position[0] = this.position[0] + this.velocity[0];
                this.position[1] = this.position[1] + this.velocity[1];
                this.screenX = (int) this.position[0];
                this.screenY = (int) this.position[1];
                if (GameScene.flags[22] > 0) {
                    // Adds 0.75 to vertical velocity every tick without renormalizing, so the
                    // speed changes until a later step rescales it.
                    this.velocity = BallSprite.addVectors(new float[]{0.0f, 0.75f}, this.velocity);
                    adjusted = true;
                }
                // Push the ball back when it leaves the side walls
                if (this.position[0] < -80.0f) {
                    // The push grows with the overshoot: at x -90 it adds (-80 + 90) >> 3 = 1 to
                    // vx; at x 100 it adds (80 - 100) >> 3 = -3, because the arithmetic shift
                    // rounds toward negative infinity.
                    this.velocity = GameUtils.addVector2(this.velocity, new float[]{(-80 - this.screenX) >> 3, 0.0f});
                    adjusted = true;
                } else if (this.position[0] > 80.0f) {
                    this.velocity =
                            GameUtils.addVector2(this.velocity, new float[]{(80 - this.screenX) >> 3, 0.0f});
                    adjusted = true;
                }
                // Records the most extreme ball coordinates reached, on the left, right and top,
                // in BorderFrame.
                if (this.screenX < BorderFrame.leftPulse) {
                    BorderFrame.leftPulse = this.screenX;
                }
                if (this.screenX > BorderFrame.rightPulse) {
                    BorderFrame.rightPulse = this.screenX;
                }
                if (this.position[1] > 220.0f) {
                    // At y 240 this adds (220 - 240) >> 3 = -3 to vy, turning the ball back down.
                    this.velocity = GameUtils.addVector2(this.velocity, new float[]{0.0f, (220 - this.screenY) >> 3});
                    adjusted = true;
                }
                if (this.screenY > BorderFrame.topPulse) {
                    BorderFrame.topPulse = this.screenY;
                }
                // Pull the descending ball towards the paddle
                if (GameScene.flags[24] > 0 && this.position[1] > 7.0f && this.position[1] <= 100.0f
                        && this.velocity[1] < 0.0f) {
                    // Distance from the ball to the paddle point at (Paddle.x, 0).
                    float distance = GameUtils.hypot(Math.abs(this.position[0] - Paddle.x), this.position[1]);
                    if (distance <= 100.0f) {
                        // Pull falls off linearly: at distance 60 the ball gains 8 units toward
                        // the paddle before renormalizing.
                        float pull = (100.0f - distance) / 5.0f;
                        float[] toPaddle = new float[]{
                            Paddle.x - this.position[0], -this.position[1]
                        };
                        float length = GameUtils.hypot(toPaddle[0], toPaddle[1]);
                        toPaddle[0] = toPaddle[0] / length * pull;
                        toPaddle[1] = toPaddle[1] / length * pull;
                        this.velocity = BallSprite.addVectors(this.velocity, toPaddle);
                        this.normalizeVelocity();
                    }
                }
                // Push the ball away from the paddle
                if (GameScene.flags[25] > 0 && this.position[1] <= 100.0f) {
                    float distance = GameUtils.hypot(Math.abs(this.position[0] - Paddle.x), this.position[1]);
                    if (distance <= 100.0f) {
                        // Push falls off with the square root: at distance 64 it is sqrt(36) / 5 =
                        // 1.2 units away from the paddle.
                        float push = (float) Math.sqrt(100.0f - distance) / 5.0f;
                        float[] fromPaddle = new float[]{this.position[0] - Paddle.x, this.position[1]};
                        float length = GameUtils.hypot(fromPaddle[0], fromPaddle[1]);
                        fromPaddle[0] = fromPaddle[0] / length * push;
                        fromPaddle[1] = fromPaddle[1] / length * push;
                        this.velocity = BallSprite.addVectors(this.velocity, fromPaddle);
                        this.normalizeVelocity();
                    }
                }
                // Curve the path sideways while spin remains
                if (this.spinTimer != 0) {
                    // Moves spinTimer one step toward zero each tick, whichever its sign.
                    this.spinTimer += this.spinTimer > 0 ? -1 : 1;
                    // Curving runs only when no other effect changed the velocity this tick and
                    // the ball is at least 55 above the paddle.
                    if (!adjusted && this.position[1] >= 55.0f) {
                        float[] ahead = new float[]{
                            this.position[0] + this.velocity[0], this.position[1] + this.velocity[1]
                        };
                        float speed = GameUtils.hypot(this.velocity[0], this.velocity[1]);
                        if (speed != 0.0f) {
                            // Adds a sideways offset of length spin at right angles to the motion;
                            // with velocity (0, 6), spin 2 and negative spinTimer, the new
                            // velocity is (-2, 6) before normalizing.
                            if (this.spinTimer < 0) {
                                ahead = new float[]{
                                    ahead[0] - this.spin * this.velocity[1] / speed,
                                    ahead[1] + this.spin * this.velocity[0] / speed
                                };
                            } else {
                                ahead = new float[]{
                                    ahead[0] + this.spin * this.velocity[1] / speed,
                                    ahead[1] - this.spin * this.velocity[0] / speed
                                };
                            }
                            this.velocity[0] = ahead[0] - this.position[0];
                            this.velocity[1] = ahead[1] - this.position[1];
                        }
                        this.normalizeVelocity();
                        adjusted = true;
                    }
                }
                if (!adjusted) {
                    this.absVelocity[0] = Math.abs(this.velocity[0]);
                    this.absVelocity[1] = Math.abs(this.velocity[1]);
                    // Near-horizontal paths are steepened: vy 0.5 becomes 1.0 and then the whole
                    // vector is rescaled to speedLevel.
                    if (this.absVelocity[1] < 1.0f) {
                        this.velocity[1] *= 2.0f;
                        this.normalizeVelocity();
                    }
                    if (this.wasContact) {
                        this.normalizeVelocity();
                    }
                }
                this.wasContact = adjusted;
                float nextX = this.position[0] + this.velocity[0];
                float nextY = this.position[1] + this.velocity[1];
                int nextScreenY = (int) nextY;
                // Paddle contact needs the next step to reach the paddle edge while descending,
                // still above y 0, within reach of the paddle centre.
                if (nextScreenY <= Paddle.edgeY && this.position[1] > 0.0f && this.velocity[1] < 0.0f
                        && Math.abs(Paddle.x - this.screenX) < Paddle.reach) {
                    if (GameScene.isBoardClear()) {
                        GameScene.comboTimer = Math.max(1, GameScene.comboTimer);
                    }
                    // With catch mode on (flags[3]) only one ball can lock the paddle; any other
                    // ball bounces instead.
                    if (GameScene.flags[3] != 0 && !Paddle.locked) {
                        ++GameScene.paddleHits;
                        this.caught = true;
                        // The offset stays until something outside this class clears caught, so
                        // the ball keeps its place on the paddle.
                        this.catchOffset = this.screenX - Paddle.x;
                        Paddle.locked = true;
                    } else {
                        this.bounceOffPaddle();
                    }
                }
                // Find the closest brick the ball touches on this step
                int hitIndex = -1;
                int count = GameScene.cells.size();
                // Ratios start at 5, so any touched brick replaces the starting value in at least
                // one axis.
                float bestX = 5.0f;
                float bestY = 5.0f;
                int index = 0;
                while (index < count) {
                    BrickPiece brick;
                    // Bricks with a nonzero fallTimer are ignored, so falling pieces never deflect
                    // the ball.
                    if ((brick = (BrickPiece) GameScene.cells.elementAt(index)).fallTimer == 0) {
                        int brickX = brick.position[0] + brick.velocity[0];
                        int brickY = brick.position[1] + brick.velocity[1];
                        int brickZ = brick.position[2];
                        // With scaleUnit 4 the gap is just the centre distance; at size level 4
                        // (scaleUnit 6) it is 2 smaller, so a larger ball touches sooner.
                        float gapX = Math.abs(this.position[0] - brickX) - BallSprite.scaleUnit + 4.0f;
                        float gapY = Math.abs(this.position[1] - brickY) - BallSprite.scaleUnit + 4.0f;
                        // A crossing test catches a fast ball whose step would jump over a brick
                        // edge: the edge must lie between this and the next coordinate while
                        // moving toward it.
                        boolean crossesLeft = BallSprite.isBetween(
                                this.position[0], nextX, brickX - brick.size[0]) &&
                                this.velocity[0] > 0.0f;
                        boolean crossesRight = BallSprite.isBetween(
                                this.position[0], nextX, brickX + brick.size[0]) &&
                                this.velocity[0] < 0.0f;
                        boolean crossesBottom = BallSprite.isBetween(
                                this.position[1], nextY, brickY - brick.size[1]) &&
                                this.velocity[1] > 0.0f;
                        boolean crossesTop = BallSprite.isBetween(
                                this.position[1], nextY, brickY + brick.size[1]) &&
                                this.velocity[1] < 0.0f;
                        boolean overlapX = crossesLeft || crossesRight || gapX <= brick.size[0];
                        boolean overlapY = crossesBottom || crossesTop || gapY <= brick.size[1];
                        // The brick must also span the ball's depth of 5 on the z axis.
                        if (overlapX && overlapY && 5 >= brickZ && 5 <= brickZ + brick.size[2]) {
                            // These ratios use the brick's current position, without the velocity
                            // offset used in the overlap test, scaled by the brick's half size.
                            float ratioX = Math.abs(this.position[0] - brick.position[0])
                                    / brick.size[0];
                            float ratioY = Math.abs(this.position[1] - brick.position[1])
                                    / brick.size[1];
                            // A brick wins if either ratio beats the best so far, so the choice
                            // depends on the order of cells when the ratios disagree.
                            if (ratioX < bestX || ratioY < bestY) {
                                hitIndex = index;
                                bestX = ratioX;
                                bestY = ratioY;
                            }
                        }
                    }
                    ++index;
                }
                if (hitIndex != -1) {
                    switch (this.animState) {
                        case 0: {
                            ++GameScene.brickHits;
                            BrickPiece brick = (BrickPiece) GameScene.cells.elementAt(hitIndex);
                            // Both special state 1 and state 0 reflect off the brick and then let
                            // it react.
                            this.reflectFromBlock(bestX, bestY, brick.position[0],
                                    brick.position[1]);
                            this.normalizeVelocity();
                            brick.onHit(this);
                            break;
                        }
                        case 1: {
                            ++GameScene.brickHits;
                            BrickPiece brick = (BrickPiece) GameScene.cells.elementAt(hitIndex);
                            this.reflectFromBlock(bestX, bestY, brick.position[0], brick.position[1]);
                            this.normalizeVelocity();
                            brick.onHit(this);
                            break;
                        }
                        // In state 2 the brick is sent into its landing without reflecting the
                        // ball, so the ball keeps its course through it.
                        case 2: {
                            ++GameScene.brickHits;
                            BrickPiece brick = (BrickPiece) GameScene.cells.elementAt(hitIndex);
                            brick.beginLanding();
                            break;
                        }
                    }
                }
                if (this.position[1] < 0.0f) {
                    // flags[2] counts remaining floor bounces; each bounce sends the ball upward
                    // at its earlier vertical speed and uses one up, hiding the bottom border at
                    // zero.
                    if (GameScene.flags[2] > 0) {
                        this.velocity[1] = this.absVelocity[1];
                        --GameScene.flags[2];
                        if (GameScene.flags[2] == 0) {
                            BorderFrame.hideBottom();
                        }
                    } else if (this.position[1] < -10.0f) {
                        ++GameScene.ballsLost;
                        if (CareerWorld.option133On) {
                            int burst = 0;
                            while (burst < 6) {
                                GameScene.spawnSprite(GameUtils.sparks[this.frameIndex], 15 + (burst % 5 << 2),
                                        true, GameUtils.randomInt(7, true), GameUtils.randomInt(7, true),
                                        GameUtils.randomInt(15, false), this.position[0], this.position[1], 5.0f,
                                        5 + (burst % 4 << 1), true);
                                ++burst;
                            }
                        }
                        this.setRenderingEnable(false);
                        // stateTimer becomes 1, so from the next tick update only runs the
                        // countdown branch.
                        ++this.stateTimer;
                    }
                }
            } else {
                // A caught ball rides the paddle edge at its fixed offset instead of moving.
                this.position[0] = Paddle.x + this.catchOffset;
                this.position[1] = Paddle.edgeY;
            }
            this.setTranslation(this.position[0], this.position[1], 5.0f);
        } else {
            ++this.stateTimer;
            // The lost ball stays in the scene, invisible, for 60 ticks so that restoreState can
            // still bring it back before removal.
            if (this.stateTimer >= 60) {
                GameScene.removeBall(this);
            }
        }
    }

    /**
     * Mirrors the velocity across axis b using r = 2(a·b)/|b|² · b − a; with the ball at y 10 over
     * the paddle centre, b = (17, 0) and velocity (2, -6) becomes (2, 6).
     */
    private void bounceOffPaddle() {
        ++GameScene.paddleHits;

        // Reflect the velocity around the paddle's surface normal
        float[] a = this.velocity;
        float[] b = new float[]{position[1] + 7, (Paddle.x - position[0]) / 3.0f},
                result = new float[2];
        float ab =
                2.0f * (a[0] * b[0] + a[1] * b[1]);
        float modB2 = b[0] * b[0] + b[1] * b[1];
        float scale = ab / modB2;
        result[0] = scale * b[0] - a[0];
        result[1] = scale * b[1] - a[1];
        velocity = result;

        // If the reflection still heads down, the ball is sent nearly sideways and slightly up, at
        // (±10, 1), keeping its horizontal direction.
        if (velocity[1] < 0.0f) {
            this.velocity[0] = this.velocity[0] < 0.0f ? -10.0f : 10.0f;
            this.velocity[1] = 1.0f;
        }
        this.spinTimer = 0;
        // Faster paddle movement gives a stronger spin
        float angle = Math.min(70.0f,
                Math.max(0.0f, 5.8333335f * (Math.abs(Paddle.x - Paddle.previousX) / (Paddle.autoTracking ? 1.25f : 1.0f)) - 17.5f));
        double radAngle = Math.toRadians(angle);
        // At 35 degrees spinTimer is 20 and spin is 6 × tan(35°) / 20 ≈ 0.21 at speedLevel 6, so
        // the total sideways drift is set by the angle.
        this.spinTimer = (int) (40.0f * angle / 70.0f);
        this.spin = (float) (speedLevel * Math.sin(radAngle) / (Math.cos(radAngle) *
                this.spinTimer));
        // A paddle moving toward larger x gives negative spinTimer, which curves the path the
        // other way in update.
        this.spinTimer = Paddle.x > Paddle.previousX ? -this.spinTimer : this.spinTimer;
        if (this.spin != 0.0f) {
            // A spinning ball that would leave mostly sideways in the spin's direction is reset to
            // a 45-degree upward path first.
            if (this.spinTimer < 0 && this.velocity[0] < 0.0f && Math.abs(this.velocity[0]) > Math.abs(this.velocity[1])) {
                this.velocity[0] = -1.0f;
                this.velocity[1] = 1.0f;
            } else if (this.spinTimer > 0 && this.velocity[0] > 0.0f && Math.abs(this.velocity[0]) > Math.abs(this.velocity[1])) {
                this.velocity[0] = 1.0f;
                this.velocity[1] = 1.0f;
            }
        }
        this.normalizeVelocity();
    }

    /**
     * Rescales velocity to length speedLevel while keeping its direction; if the computation
     * throws, factor 0 stops the ball.
     */
    public final void normalizeVelocity() {
        float factor;
        try {
            factor = (float) (speedLevel / Math.sqrt(this.velocity[0] * this.velocity[0] +
                    this.velocity[1] * this.velocity[1]));
        } catch (Exception e) {
            factor = 0.0F;
        }

        this.velocity[0] *= factor;
        this.velocity[1] *= factor;
    }

    /**
     * The larger ratio tells which face was hit: ratioX 0.9 against ratioY 0.3 means a side hit,
     * so vx is set to point away from the brick centre.
     */
    private void reflectFromBlock(float ratioX, float ratioY, int brickX, int brickY) {
        if (ratioX > ratioY) {
            if (this.position[0] > brickX) {
                this.velocity[0] = Math.abs(this.velocity[0]);
            } else {
                this.velocity[0] = -Math.abs(this.velocity[0]);
            }
        } else if (this.position[1] > brickY) {
            this.velocity[1] = Math.abs(this.velocity[1]);
        } else {
            this.velocity[1] = -Math.abs(this.velocity[1]);
        }
    }

    /**
     * Inclusive test in either direction of travel, so from and to need not be ordered.
     */
    private static boolean isBetween(float from, float to, float value) {
        if (value >= Math.min(from, to) && value <= Math.max(from, to)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the length of a, so b must have at least as many elements.
     */
    public static float[] addVectors(float[] a, float[] b) {
        float[] result = new float[a.length];
        for (int i = 0; i < a.length; ++i) {
            result[i] = a[i] + b[i];
        }
        return result;
    }

    /**
     * Builds resource names from 1 to count, so name "Ball_Special_" with count 2 reads
     * Ball_Special_1.png and Ball_Special_2.png.
     */
    private static Image2D[] loadImages(String name, int count, int firstIndex) {
        Image2D[] tmp = new Image2D[count];
        for (int index = 0; index < count; ++index) {
            tmp[index] = new Image2D(Image2D.RGBA, GameUtils.loadImage(
                    "/res/" + name + (index + 1) + ".png"));
        }
        return tmp;
    }

    /**
     * Steps sizeLevel by one within 0 to 4; growing from 2 to 3 makes scaleUnit 5, Paddle.edgeY 12
     * and Paddle.reach half the paddle width plus 5.
     */
    public static void adjustSize(boolean grow) {
        sizeLevel = grow ? sizeLevel + (sizeLevel < 4 ? 1 : 0) :
                sizeLevel - (sizeLevel > 0 ? 1 : 0);
        scaleUnit = 2 + sizeLevel;
        Paddle.reach = Paddle.width / 2 + scaleUnit;
        Paddle.edgeY = 7 + scaleUnit;
    }

    /**
     * Repeating the current state extends its hold by another duration; switching states restarts
     * the hold at the new duration.
     */
    public final void setAnimState(int state) {
        if (this.animState == state) {
            this.holdTimer += Bonus.stateDurations[state];
        } else {
            this.holdTimer = Bonus.stateDurations[state];
        }
        this.animState = state;
        this.updateImage();
    }

    /**
     * Applies one step, or two when twice is set, clamped to 4 to 10; from 9, two faster steps
     * stop at 10.
     */
    public static void adjustSpeed(boolean twice, boolean faster) {
        while (true) {
            if (faster) {
                speedLevel += speedLevel < 10 ? 1 : 0;
            } else {
                speedLevel -= speedLevel > 4 ? 1 : 0;
            }
            if (!twice) {
                return;
            }
            twice = false;
        }
    }

    /**
     * Restores the starting size and speed for all balls, matching the scaleUnit 2 + sizeLevel
     * rule.
     */
    public static void resetLevels() {
        BallSprite.sizeLevel = 2;
        BallSprite.scaleUnit = 4;
        BallSprite.speedLevel = 6;
    }

    /**
     * Must be paired with restoreState on the same GameTicker.frame value to bring back this
     * tick's motion.
     */
    public final void saveState() {
        this.savedPosition[GameTicker.frame][0] = this.position[0];
        this.savedPosition[GameTicker.frame][1] = this.position[1];
        this.savedVelocity[GameTicker.frame][0] = this.velocity[0];
        this.savedVelocity[GameTicker.frame][1] = this.velocity[1];
        this.savedSpin[GameTicker.frame] = this.spin;
        this.savedSpinTimer[GameTicker.frame] = this.spinTimer;
    }

    /**
     * Returns true when the ball was removed because the restored snapshot predates it.
     */
    public final boolean restoreState() {
        this.position[0] = this.savedPosition[GameTicker.frame][0];
        this.position[1] = this.savedPosition[GameTicker.frame][1];
        this.screenX = (int) this.position[0];
        this.screenY = (int) this.position[1];
        this.velocity[0] = this.savedVelocity[GameTicker.frame][0];
        this.velocity[1] = this.savedVelocity[GameTicker.frame][1];
        this.spin = this.savedSpin[GameTicker.frame];
        this.spinTimer = this.savedSpinTimer[GameTicker.frame];
        this.setTranslation(this.position[0], this.position[1], 5.0f);
        // For a lost ball, rewinding runs the countdown backward and shows the ball again once it
        // reaches zero.
        if (this.stateTimer > 0) {
            --this.stateTimer;
            if (this.stateTimer == 0) {
                this.setRenderingEnable(true);
            }
        } else {
            if (this.screenX < BorderFrame.leftPulse) {
                BorderFrame.leftPulse = this.screenX;
            }
            if (this.screenX > BorderFrame.rightPulse) {
                BorderFrame.rightPulse = this.screenX;
            }
            if (this.screenY > BorderFrame.topPulse) {
                BorderFrame.topPulse = this.screenY;
            }
        }
        // Only the constructor's first snapshot holds y exactly -500, so this matches a rewind to
        // the ball's creation tick.
        if (this.position[1] == -500.0f) {
            GameScene.removeBall(this);
            return true;
        }
        return false;
    }

    static {
        // One ball texture per palette entry, each recoloured from the same Ball.png by
        // remapChannels.
        Image2D[] tmp = new Image2D[DifficultyTable.palette.length];
        Image image = GameUtils.loadImage("/res/Ball.png");
        for (int i = 0; i < tmp.length; ++i) {
            tmp[i] = new Image2D(Image2D.RGBA, GameUtils.remapChannels(image, i, true));
        }
        BallSprite.frames = tmp;
        // One special frame per Bonus state after state 0, so animState n uses specialFrames[n -
        // 1].
        BallSprite.specialFrames =
                BallSprite.loadImages("Ball_Special_", Bonus.stateDurations.length - 1, 1);
        BallSprite.bwFrame = new Image2D(Image2D.RGBA, GameUtils.loadImage("/res/Ball_bw.png"));
        // A single shared appearance with alpha blending is given to every ball built afterward.
        Appearance appearance = new Appearance();
        CompositingMode mode = new CompositingMode();
        mode.setBlending(CompositingMode.ALPHA);
        appearance.setCompositingMode(mode);
        BallSprite.appearance = appearance;
        maxRepeat = 1;
    }
}
