/*
 * A Bonus is a collectible sprite that drops down the playing field and, when caught, applies one
 * of 31 numbered effects. fall accelerates it downward and settles its depth at 9. activate scores
 * the bonus by its sign and runs the effect for its type against shared static game state such as
 * GameScene, Paddle and ResourceImage. It then shows a banner and, on a first non-free catch, a
 * description. Static tables hold the description texts, the sign of each type and which
 * descriptions have been seen; the seen flags are saved through SaveLoad. countMissed only raises
 * a shared miss counter.
 */
package src;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Sprite3D;

/**
 * <p>Title: BonusClass </p>
 * <p>Description: falling bonus and the effects of collecting it. </p>
 */

public final class Bonus extends Sprite3D {

	/**
	 * type runs from 1 to 31; bonusSigns and bonusSeen are indexed by type directly, with slot 0
	 * unused, while bonusTexts and the bonusSprites lookup use type-1.
	 */
	int type;
	/**
	 * Grows by 0.1 on every fall call, so the bonus keeps accelerating.
	 */
	private float fallSpeed = 0;
	/**
	 * Own copy of the x, y, z coordinates; y and z fall while x stays fixed, and x is also where
	 * the banner is shown.
	 */
	int[] position = new int[3];

	/* bonusTexts array is used to show description texts while collecting bonus, which wasn't collected before.
	 */
	private static String[][] bonusTexts = {
		{"Double", "DOUBLE is very useful bonus. It will divide every single ball on scene into 2 balls with the same properties as the original ball - size, speed, color, type etc. Both new balls will be directed 45\ufffd from direction of the original ball. \ufffd \ufffd One thing I would like to suggest you - if you plan to catch this bonus, add one ball yourself. For example, if you have only one ball on scene, after collecting DOUBLE, you will have two. But if you add one extra ball first, you end up with four balls instead of two, and that can be quite helpful in finishing the level faster..."},
		{"Barrier", "BARRIER bonus will add a barrier under your pad, so if you fail to bounce back some ball, it will bounce it back for you and disappear. This barrier will be there for you until the first missed ball. \ufffd \ufffd Barriers are additive, so collecting another Barrier bonus will add one extra barrier."},
		{"Magnet", "Classical, old fashioned MAGNET. After collecting this bonus, you can catch up one ball by your pad. Other balls will bounce back as usual. Collecting another Magnet bonus will extend the period during which you can catch balls. To release caught ball, do the same as if launching new ball in the beginning. \ufffd \ufffd Use this to direct the ball precisely where you want and destroy the most inaccessible bricks in level."},
		{"Grow Pad", "Good for you. GROW PAD. Very useful bonus. It will, as it says, enlarge your pad, so it's easier to bounce back balls. The pad size is not limited by time and it will stay the same, unless you collect another pad-size-changing bonus. \ufffd \ufffd There are 5 pad sizes, you start with medium sized pad."},
		{"Shrink Pad", "SHRINK PAD will, as it says, shrink your pad a little bit, so it's harder to bounce back balls. The pad size is not limited by time and it will stay the same, unless you collect another pad-size-changing bonus. \ufffd \ufffd There are 5 pad sizes, you start with medium sized pad."},
		{"Grow Ball", "GROW BALL will make all balls on scene a little bigger. Bigger balls have bigger collision area, so it's easier to hit and destroy bricks. Another important thing is, that larger balls cause more damage to bigger bricks, so you need less hits to destroy them. So, the bigger balls you have, the more efficient you are. \ufffd \ufffd There are 5 ball sizes; you start with medium sized ball. If you double any ball, it will have the same size as the original one."},
		{"Shrink Ball", "Ouch, you caught SHRINK BALL! This bonus will make all balls on scene a little smaller. Smaller balls have smaller collision area, so it's harder to hit and destroy bricks. Another important thing is, that smaller balls cause less damage to bigger bricks, so you need more hits to destroy them. So, the smaller balls you have, the less efficient you are. \ufffd \ufffd There are 5 ball sizes; you start with medium sized ball. If you double any ball, it will have the same size as the original one."},
		{"Fire Ball", "FIRE BALL bonus will temporarily change type of all balls on scene to Fire balls. Fire ball can destroy any brick by single hit, no matter how big or what color the brick is. Unlike the Unstoppable ball, Fire ball will bounce back of the brick, but it also destroys all bricks which are in contact with the hit brick. \ufffd \ufffd If you divide a Fire ball, all balls will also be Fire balls."},
		{"Unstoppable Ball", "UNSTOPPABLE BALL bonus will temporarily change type of all balls on scene to Unstoppable balls. Unstoppable ball can destroy any brick by single hit, no matter how big or what color the brick is and it will not bounce back; it will continue in the same direction as before. Simply speaking, nothing can stop you now! \ufffd \ufffd If you divide an Unstoppable ball, all balls will also be Unstoppable balls."},
		{"Etheric Ball", "Bonus ETHERIC BALL will temporarily change type of all balls on scene to Etheric balls. Etheric ball can not destroy any brick. It will just continue on it's way through all bricks with no effect like a complete ignorant ball. But it can be quite helpful, if the ball materialize behind all bricks and start destroying them without any effort on your side. \ufffd \ufffd If you divide an Etheric ball, all balls will also be Etheric balls."},
		{"Fast Ball", "By collecting bonus FAST BALL, you accelerate all balls on scene. Faster balls are harder to catch, but allow you to finish level sooner, which means with more points. And, honestly, who would not want more points, right?!"},
		{"Slow Ball", "By collecting SLOW BALL bonus, you decelerate all balls on scene. Slower balls can be caught quite easily, but you usually need more time to finish level with slower balls, which means you gain less points. On the other hand, you get some points by collecting the bonus itself, so it's quite fair I think..."},
		{"Quarter", "This QUARTER bonus will divide the furthest ball into four balls with the same attributes (size, speed, type) as the original one. These balls will start their journey in opposite directions, so be prepared to catch them. Cause you wanna catch 'em all, right...?"},
		{"Freeze", "Ouch, FREEZE... Collecting this bonus will disable your pad control, so you won't be able to move for a while. It will still be possible to bounce back all balls, but you can't move the pad to another position. So, if you see some ball trying to escape the playing field, it's probably time to use the 'Stop time' button and wait, until you unfreeze."},
		{"Mirror", "Nice, a MIRROR! It's a bonus, which will complicate your life in a way that the pad will be doing exactly the opposite of what you probably desire. If you try to move left, the pad will go right and vice versa. \ufffd \ufffd Note: this bonus is especially funny in combination with the Upside Down bonus."},
		{"Upside Down", "Hah, my favourite bonus, UPSIDE DOWN! Glad you caught it. \ufffd Now, you will experience something... different! Let's try, how do bats play Brix while sleeping. Let's turn the world around :) \ufffd \ufffd Of course, your controls will adjust to the upside down position, so be prepared. But don't worry, this is just temporary change. After a while, everything will rotate back to normal. Thought, who are we to decide what's normal..."},
		{"Swap", "SWAP, nothing interesting really. It will just swap all bricks on the scene horizontally, so what was left on left will be all right and vice versa..."},
		{"Destroy Undestroyable", "What a paradoxical name, DESTROY UNDESTROYABLE. But what better name could you find for bonus, that actually destroys something you can not. All black and grey bricks on scene will be destroyed and will not block your way anymore."},
		{"Chain Lightening", "This bonus will create a CHAIN LIGHTENING, which will jump from one brick to another and destroy them, no matter how big or what type the bricks are. Up to four lightenings from one bonus, that's the deal of the year... Just watch the destruction and enjoy the storm!"},
		{"Discolor", "DISCOLOR, not so bad negative bonus. The only thing it does is, that it decolorizes the level. Only special bricks stay the same. This bonus is especially annoying in PPC and Singlecolor mode, because, well, you can't see what brick has what color."},
		{"Negative", "By catching NEGATIVE, you invert all colors in the level. For example, bricks will change color like this: Red - Cyan, Green - Magenta, Blue - Yellow. But the most important change is Black - White color change, so you can destroy bricks, which were black, but white bricks become undestroyable."},
		{"Antigravity", "This bonus will turn on ANTIGRAVITY, which means, that all balls will be attracted to the upper part of the playing field. Antigravity is usually a very helpful bonus, due to which you can relax for a while and just watch the bricks being destroyed with no effort on your side. \ufffd \ufffd On the other hand, for example in Tetris or Timeattack mode with not too many bricks left, it can ruin you if the balls are not destroying anything!"},
		{"Random", "RANDOM. What else could I say. This is a Random bonus, so if you catch it, you just don't know what you'll get. But, if you get some negative bonus, you will also be rewarded (with points) as if catching regular negative bonus etc. \ufffd \ufffd If you don't remember from the main 'Help', you get 100 points from Positive bonuses, 250 from Neutral and 500 from Negative bonuses!"},
		{"Attract", "A great bonus in my opinion, ATTRACT. It makes your life a lot easier. All balls in the vicinity of your pad will be attracted to the center of it, so it's much harder to fail. But, of course, some people can screw anything up. Hope you're not one of them..."},
		{"Repel", "Yippee, REPEL! This bonus will make all your balls wish to be as far from you as possible. It's quite annoying if the ball is too fast, or there are too many balls on scene. \ufffd \ufffd But if you have only several balls and they're not too fast, you can use Repel in your advantage, because it allows you to control balls even further from your pad, so it's faster and more accurate ball-manipulation."},
		{"Color Destroy", "If you get COLOR DESTROY bonus, all bricks, with the same color as the first brick which will be destroyed, will be immediately destroyed as well. This is very useful and very powerful bonus, so if you know how to aim a little, use it as best as you can and destroy as many bricks by one hit as possible."},
		{"Grayrain", "Ouch, a GRAYRAIN. What a bothersome bonus. Now, several gray bricks will be added to the level on random positions. No big deal, but it makes your life a little harder usually, cause it's harder to reach some further bricks. On the other hand, if you manage to get the ball behind these bricks, it can also help you sometimes."},
		{"Crush", "You just caught CRUSH, good for you! Now, size of all bricks on scene will be reduced to minimum, so you can easily destroy them by a single hit even with the smallest ball."},
		{"Rainbow", "Look - the RAINBOW! What a beautiful bonus. Well, not really... It will randomly change colors of all bricks. Great thing is, that even black bricks will be repainted. But it also have some disadvantage to it too - if you have several bricks with the same color next to each other, all these bricks will be randomly repainted, so it's quite improbable, that you will be able to destroy these bricks by a single hit after collecting Rainbow. \ufffd \ufffd I find this bonus mostly annoying while playing in Tetris mode. Guess you'll figure out why."},
		{"Black n White", "Holy smoke, everything is BLACK N WHITE now! It's oddly beautiful... But also not practical. It's harder to see, where the balls are. Plus, you can't know what color is where - so it's quite interesting to play in PCC mode with this bonus. \ufffd \ufffd But to be honest, I love this! Having Black n White + Upside Down + Mirror, you really feel like in another castle :)"},
		{"Vertical Swap", "Here you are - a VERTICAL SWAP. Remember, how I told you, that this game is truly 3D? That some bricks are above others? Well, this bonus will swap their vertical positions. So, what was once on the ground will arise and what was touching the heaven will fall to the ground! Just like in real life..."}
	};

	/** -1 = negative, 0 = neutral and 1 = positive bonus */
	static final short[] bonusSigns = {
		0,
		1, 1, 1, 1, -1, 1, -1, 1, 1, 0,
		-1, 1, 1, -1, -1, -1, 0, 1, 1, -1,
		0, 1, 0, 1, -1, 1, -1, 1, 0, -1, 0};

	/** bonusSeen = seen descriptions of bonuses; a bonus whose description was not shown yet is false */
	static boolean[] bonusSeen = {true, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false,
		false, false};

	/**
	 * How many steps each ball state 1 to 3 (Fire, Unstoppable, Etheric) lasts;
	 * BallSprite.setAnimState reads it.
	 */
	static final int[] stateDurations = {0, 250, 150, 100};

	/**
	 * Takes its image and appearance from the bonus sprite for type-1, draws on layer 4 without
	 * writing depth, and copies the three coordinates into its own array so later changes to pos
	 * do not move it.
	 */
	public Bonus( int[] pos, int type ) {
		super(true, GameUtils.bonusSprites[type-1].getImage(), GameUtils.bonusSprites[type-1].getAppearance() );
		this.getAppearance().getCompositingMode().setDepthWriteEnable(false);
		this.getAppearance().setLayer(4);
		this.type = type;
		this.position[0] = pos[0];
		this.position[1] = pos[1];
		this.position[2] = pos[2];
	}

	/**
	 * Because position holds ints, each subtraction truncates toward zero: starting at y = 100 the
	 * first two calls store 99 and 98. Depth only moves down to 9: from z = 10 with fallSpeed 1.5
	 * the step would reach 8.5, so z snaps to 9 instead.
	 */
	public final void fall() {
		fallSpeed += 0.1f;
		position[1] -= fallSpeed;
		if(position[2] <= 9) {
			position[2] = 9;
		} else if(position[2] - fallSpeed > 9) {
			position[2] -= fallSpeed;
		} else {
			position[2] = 9;
		}
		this.setTranslation( position[0], position[1], position[2] );
	}

	/*
	 * This method decides, what to do with collected bonus.
	 */
	public final void activate( boolean free ) {

		/** Add to total bonus counter unless the bonus is free */
		if(free == false) {
			// Free activations, such as the one Random makes, still add score but are not counted
			// as caught.
			GameScene.bonusesCaught++;
		}

		// add points according to bonus sign
		switch(bonusSigns[type]) {
			// Negative bonuses pay most: a Shrink Pad (sign -1) adds 500, while a Magnet (sign 1)
			// adds 100.
			case 1:
				GameScene.addScore(100);
				break;

			case 0:
				GameScene.addScore(250);
				break;

			case -1:
				GameScene.addScore(500);
				break;
		}

		// Cases follow the order of bonusTexts, case n matching row n-1.
		switch(type) {
			case 1: //'Double'
				ResourceImage.splitAll();
				break;

			case 2: //'Barrier'
				// Only the first barrier shows the bottom and spawns the pillar; later ones just
				// raise the count kept in flags[2].
				if(GameScene.flags[2] == 0) {
					BorderFrame.showBottom();
					GameScene.spawnPillar(2);
				}
				GameScene.flags[2]++;
				break;

			case 3: //'Magnet'
				// Timed bonuses pass their own type number to addCounter together with an amount,
				// here 500.
				ResourceImage.addCounter(3, 500);
				break;

			case 4: //'Grow Pad'
				GameScene.paddle.changeLevel(true); //larger = true
				break;

			case 5: //'Shrink Pad'
				GameScene.paddle.changeLevel(false); //larger = false
				break;

			case 6: //'Grow ball'
				ResourceImage.applyScaleAll(true);
				break;

			case 7: //'Shrink ball'
				ResourceImage.applyScaleAll(false);
				break;

			case 8: //'Fire ball'
				// Fire, Unstoppable and Etheric pass states 1, 2 and 3, the same states whose
				// lengths stateDurations lists.
				ResourceImage.applyEffect(1);
				break;

			case 9: //'Unstoppable ball'
				ResourceImage.applyEffect(2);
				break;

			case 10: //'Etheric ball'
				ResourceImage.applyEffect(3);
				break;

			case 11: //'Fast ball'
				ResourceImage.changeBallSpeed(true, true);
				break;

			case 12: //'Slow ball'
				ResourceImage.changeBallSpeed(true, false);
				break;

			case 13: //'Quarter'
				// Quarter does nothing while bottomLeftHeld or keyStates[7] is set, or when no
				// balls are in play.
				boolean catching = BrixCanvas.bottomLeftHeld || BrixCanvas.keyStates[7];
				if(GameScene.balls.size() > 0 && catching == false) {
					BallSprite ball;
					int index = 0;
					int highestY = 0;
					// Picks the ball with the greatest y among those whose stateTimer is 0; the
					// strict comparison keeps the first of equal balls, and since highestY starts
					// at 0 only balls above y = 0 can be chosen.
					for(int i=0; i < GameScene.balls.size(); i++) {
						ball = ((BallSprite)GameScene.balls.elementAt(i));
						if(ball.position[1] > highestY && ball.stateTimer == 0) {
							index = i;
							highestY = (int)ball.position[1];
						}
					}

					// If no ball qualified, highestY is still 0 and nothing splits; a ball at y 5
					// or below is also left alone.
					if(highestY > 5) {
						ball = (BallSprite)GameScene.balls.elementAt(index);
						// The original velocity and state are saved before the old ball's velocity
						// is overwritten, because all three new balls are built from them.
						float x = ball.velocity[0];
						float y = ball.velocity[1];
						float posx = ball.position[0];
						float posy = ball.position[1];
						int frameIndex = ball.frameIndex;
						int animState = ball.animState;
						int holdTimer = ball.holdTimer;

						// old ball
						ball.velocity = BallSprite.addVectors( new float[] {x, y}, new float[] {-y, x});
						// Each direction pairs plus or minus v with one of its perpendiculars; for
						// v = (1, 0) the four pairs sum to (1, 1) for the old ball and (1, -1),
						// (-1, 1), (-1, -1) for the new ones, one per diagonal.
						ball.normalizeVelocity();

						// new ball 1
						BallSprite newball = new BallSprite( frameIndex );
						// Every new ball is added both to the scene graph and to GameScene.balls,
						// starts at the chosen ball's spot at depth 5, and copies its frameIndex,
						// animState and holdTimer.
						GameScene.scene.addChild(newball);
						GameScene.balls.addElement(newball);
						newball.velocity = BallSprite.addVectors( new float[] {x, y}, new float[] {y, -x});
						newball.normalizeVelocity();
						newball.position[0] = posx;
						newball.position[1] = posy;
						newball.setTranslation( posx, posy, 5 );
						newball.setAnimState(animState);
						newball.holdTimer = holdTimer;

						// new ball 2
						newball = new BallSprite( frameIndex );
						GameScene.scene.addChild(newball);
						GameScene.balls.addElement(newball);
						newball.velocity = BallSprite.addVectors( new float[] {-x, -y}, new float[] {y, x});
						newball.normalizeVelocity();
						newball.position[0] = posx;
						newball.position[1] = posy;
						newball.setTranslation( posx, posy, 5 );
						newball.setAnimState(animState);
						newball.holdTimer = holdTimer;

						// new ball 3
						newball = new BallSprite( frameIndex );
						GameScene.scene.addChild(newball);
						GameScene.balls.addElement(newball);
						newball.velocity = BallSprite.addVectors( new float[] {-x, -y}, new float[] {-y, -x});
						newball.normalizeVelocity();
						newball.position[0] = posx;
						newball.position[1] = posy;
						newball.setTranslation( posx, posy, 5 );
						newball.setAnimState(animState);
						newball.holdTimer = holdTimer;
					}
				}
				break;

			case 14: //'Freeze'
				ResourceImage.addCounter(14, 80);
				// Freeze, Mirror and Upside down reset the paddle's target to its current x, so no
				// target chosen before the change is carried over.
				Paddle.targetX = Paddle.x;
				break;

			case 15: //'Mirror'
				ResourceImage.addCounter(15, 400);
				Paddle.targetX = Paddle.x;
				break;

			case 16: //'Upside down'
				ResourceImage.addCounter(16, 500);
				Paddle.targetX = Paddle.x;
				break;

			case 17: //'Swap'
				// Mirrors every brick across x = 0 by negating both its x position and its x
				// velocity; a brick at x = 40 moving +2 ends at x = -40 moving -2.
				int bc = GameScene.cells.size();
				for(int i = 0; i < bc; i++) {
					BrickPiece brick = (BrickPiece) GameScene.cells.elementAt(i);
					brick.position[0] = -brick.position[0];
					brick.velocity[0] = -brick.velocity[0];
					brick.setTranslation(brick.position[0], brick.position[1], brick.position[2]);
				}
				break;

			case 18: //'Destroy undestroyable'
				ResourceImage.spawnTimers();
				break;

			case 19: //'Chain lightening'
				// The lightning is only created when settledCount is above 0; it starts at the
				// paddle's x and half of edgeY, and is added to both the effects list and the
				// scene.
				if(GameScene.settledCount > 0) {
					LightningEffect lightning = new LightningEffect(Paddle.x, Paddle.edgeY>>1);
					GameScene.effects.addElement(lightning);
					GameScene.scene.addChild(lightning);
				}
				break;

			case 20: //'Discolor'
				ResourceImage.addCounter(20, 500);
				ResourceImage.updateAll();
				break;

			case 21: //'Negative'
				// In game mode 5 the cycling color index is remapped with the same pairs as the
				// bricks below before cycleColor runs.
				if(GameScene.gameMode == 5) {
					// change color for color cycling
					switch(GameScene.colorIndex) {
						case 0:
							GameScene.colorIndex = 4;
							break;
						case 1:
							GameScene.colorIndex = 5;
							break;
						case 2:
							GameScene.colorIndex = 3;
							break;
						case 3:
							GameScene.colorIndex = 2;
							break;
						case 4:
							GameScene.colorIndex = 0;
							break;
						case 5:
							GameScene.colorIndex = 1;
							break;
					}
					GameScene.cycleColor();
				}

				// remap brick types (colors)
				int bricks = GameScene.cells.size();
				// Brick types swap in pairs, 0 with 4, 1 with 5, 2 with 3 and 6 with 7; any other
				// type keeps the sentinel -5 and is left unchanged.
				for(int i = 0; i < bricks; i++) {
					int color = -5;
					BrickPiece brick = (BrickPiece) GameScene.cells.elementAt(i);
					switch(brick.type) {
						case 0:
							color = 4;
							break;
						case 1:
							color = 5;
							break;
						case 2:
							color = 3;
							break;
						case 3:
							color = 2;
							break;
						case 4:
							color = 0;
							break;
						case 5:
							color = 1;
							break;
						case 6:
							color = 7;
							break;
						case 7:
							color = 6;
							break;
					}
					if(color != -5) {
						brick.setType(color);
					}
				}

				// invert theme color
				int[] rgb = GameUtils.toRgbComponents(GameScene.themeIndex);
				// Each channel of the theme color is replaced by 255 minus itself, so (200, 50, 0)
				// becomes (55, 205, 255).
				GameScene.setTheme( GameUtils.packRgb(255-rgb[0],255-rgb[1],255-rgb[2]) );
				break;

			case 22: //'Antigravity'
				ResourceImage.addCounter(22, 200);
				break;

			case 23: //'Random'
				// Outside state 4, the Random description itself is shown on its first catch,
				// before type is replaced.
				if(GameScene.state != 4 && bonusSeen[type] == false) {
					BrixCanvas.showMessage( GameScene.tintColor(GameScene.themeIndex), bonusTexts[type-1][0], bonusTexts[type-1][1] );
					bonusSeen[type] = true;
					SaveLoad.saveRecord(4);
				}
				// pick any bonus other than 'Random'
				int randomType;
				// randomType starts at 23, so at least one draw is made, and draws repeat until a
				// type other than 23 comes up.
				for(randomType = 23; randomType == 23; randomType = GameUtils.randomInt(31,false)+1) {}
				// type is overwritten, so the recursive call applies the drawn bonus, and the
				// banner and seen checks after the switch use it too.
				type = randomType;
				// maxScore grows by the same amount that the recursive activate(true) will add
				// through addScore.
				switch(bonusSigns[type]) {
					case -1:
						GameScene.maxScore += 500;
						break;
					case 0:
						GameScene.maxScore += 250;
						break;
					case 1:
						GameScene.maxScore += 100;
						break;
				}
				// The recursive call is free, so bonusesCaught is not raised twice, and it adds
				// the drawn bonus's score on top of the 250 already given for Random.
				activate(true);
				// With free set, the outer call does not show the drawn bonus's first-time
				// description either.
				free = true;
				break;

			case 24: //'Attract'
				ResourceImage.addCounter(24, 500);
				break;

			case 25: //'Repel'
				ResourceImage.addCounter(25, 500);
				break;

			case 26: //'Color destroy'
				ResourceImage.addCounter(26, 1);
				break;

			case 27: //'Grayrain'
				// Template for each gray brick passed to BrickPiece; slots 1, 2, 3, 8 and 9 are
				// refilled per brick and the rest stay fixed.
				int[] a = new int[] {30, 0, 0, 150, 20, 20, 20, 0, 0, 0};
				for(int i = 0; i < 5; i++) {
					// For a draw r of 0 to 9 this gives odd multiples of ten, from (1-10)*10 = -90
					// to (19-10)*10 = 90.
					a[1] = ((GameUtils.randomInt(10,false)<<1)+1-10)*10;
					// A draw r gives 110 + 20r, for example 110 for r = 0 and 230 for r = 6.
					a[2] = 110+GameUtils.randomInt(7,false)*20;
					// Grows by 30 per brick, giving 150, 180, 210, 240 and 270 for the five
					// bricks.
					a[3] = 150+i*30;
					// The arithmetic shift rounds toward minus infinity: a draw of 0 gives -1,
					// draws 1 to 4 give 0 and 5 gives 1.
					a[8] = (GameUtils.randomInt(6,false)-1)>>2;
					a[9] = (GameUtils.randomInt(6,false)-1)>>2;
					// Each gray brick gets its own duplicate of cellMesh and is added to both the
					// cell list and boardGroup.
					BrickPiece ba = new BrickPiece( (Mesh) GameScene.cellMesh.duplicate(), a );
					GameScene.cells.addElement(ba);
					GameScene.boardGroup.addChild(ba);
				}
				break;

			case 28: //'Crush'
				int bonus28c = GameScene.cells.size();
				for(int i = 0; i < bonus28c; i++) {
					BrickPiece brick = (BrickPiece) GameScene.cells.elementAt(i);
					// Depth becomes 10, and the scale is size/10 on x and y and 10/20 = 0.5 on z;
					// a brick with size[0] = 20 gets an x scale of 2.
					brick.size[2] = 10;
					brick.setScale(( brick.size[0] << 1)/20f, ( brick.size[1] << 1)/20f, brick.size[2]/20f);
				}
				break;

			case 29: //'Rainbow'
				int bonus29c = GameScene.cells.size();
				for(int i = 0; i < bonus29c; i++) {
					BrickPiece brick = (BrickPiece) GameScene.cells.elementAt(i);
					// Only types 0 to 7 are recolored; bricks of any other type keep their
					// texture.
					if(brick.type >= 0 && brick.type <= 7) {
						brick.type = GameUtils.randomInt(6,false);
						brick.setTexture2(brick.type);
					}
				}
				if(GameScene.gameMode == 5) {
					// change color for color cycling
					GameScene.cycleColor();
				}
				break;

			case 30: //'Black n White'
				ResourceImage.addCounter(30, 500);
				ResourceImage.updateEntities();
				break;

			case 31: //'Vertical Swap'
				// swap position
				int topZ = 0;
				// Because topZ starts at 0, an empty brick list leaves both loops with nothing to
				// do.
				int nj = GameScene.cells.size();

				for(int i = 0; i < nj; i++) {
					BrickPiece bj = (BrickPiece) GameScene.cells.elementAt(i);
					// topZ is the top of the highest brick, position plus size, and never less
					// than 0.
					if(bj.position[2]+bj.size[2] > topZ) {
						topZ = bj.position[2]+bj.size[2];
					}
				}

				for(int i = 0; i < nj; i++) {
					BrickPiece bj = (BrickPiece) GameScene.cells.elementAt(i);
					bj.slideOffset = 0f;
					// The brick is reflected within 0..topZ. For example, with topZ = 60, a
					// brick at z = 0 with height 20 moves to z = 40. The slide offset is cleared
					// so the new height is not shifted.
					bj.position[2] = topZ-bj.position[2]-bj.size[2];
					bj.setTranslation( bj.position[0], bj.position[1], bj.position[2] );
				}
				break;
		}

		// The camera flash depends only on the option134On setting and happens for every bonus
		// type.
		if(CareerWorld.option134On == true) {
			GameScene.camera.triggerFlash();
		}

		// Nothing is shown while GameScene.state is 4. The banner text is looked up under
		// bonusNames_ plus type-1, so after Random it names the drawn bonus.
		if(GameScene.state != 4) {
			GameScene.showBanner( (String)Translations.strings.get("bonusNames_"+(type-1)), position[0] );

			// Show bonus description for first-seen bonuses
			if(bonusSeen[type] == false && free == false) {
				// The description is shown only on a non-free first catch; bonusSeen is then set
				// and record 4 is saved.
				BrixCanvas.showMessage( GameScene.tintColor(GameScene.themeIndex), bonusTexts[type-1][0], bonusTexts[type-1][1] );
				bonusSeen[type] = true;
				SaveLoad.saveRecord(4);
			}
		}
	}

	/**
	 * Static, so it only touches the shared miss counter and needs no instance.
	 */
	public static void countMissed() {
		GameScene.bonusesMissed++;
	}
}
