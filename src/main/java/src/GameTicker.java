/*
 * Keeps a short rewind history for the game scene. tick runs once per step: it advances a 60-slot
 * frame ring and a capped step count, then has every ball, every cell and the paddle save their
 * state. update undoes one step. It always credits time to the clock. When stored steps remain and
 * the score is positive, it also takes 5 points, restores balls, particles, cells and the paddle,
 * and steps frame, phase and the count back.
 */
package src;

public final class GameTicker {
	static int tickCount = 0;
	static int frame = 0;
	
	public static void tick() {
		frame = (frame < 60 - 1 ? frame + 1: 0);
		// Counts stored steps up to 59 and holds there, so at most 59 rewinds can follow without
		// new ticks.
		tickCount += (tickCount < 60 - 1 ? 1 : 0);
		int count = GameScene.balls.size();
		for (int index = 0; index < count; ++index) {
    		 ((BallSprite)GameScene.balls.elementAt(index)).saveState();
    	}
    	 
    	 count = GameScene.cells.size();
    	 for (int index = 0; index < count; ++index) {
    		 ((BrickPiece)GameScene.cells.elementAt(index)).saveState();
    	 }
    	 
    	 GameScene.paddle.save();
	}
	
	public static void update() {
		GameScene.rewindUsed = true;
    	if (GameScene.gameMode == 3) {
    		if (GameScene.classicMode) {
    			// In mode 3 the credit scales with ball speed: a speedLevel of 8 adds 2 in classic
    			// mode and 1 otherwise.
    			GameScene.timeLeft = GameScene.timeLeft + (BallSprite.speedLevel / 4.0f);
    		} else {
    			GameScene.timeLeft = GameScene.timeLeft + (BallSprite.speedLevel / 8.0f);
    		}
    	} else {
    		GameScene.timeLeft += 1.0f;
    	}

    	int previousFrame = (frame > 0 ? frame - 1: 60 - 1);
    	if ((tickCount > 0) && (GameScene.score > 0)) {
    		GameScene.score = (GameScene.score > 5 ? GameScene.score - 5 : 0);
    		
    		int index = 0;
        	while (index < GameScene.balls.size()) {
        		BallSprite ball = (BallSprite)GameScene.balls.elementAt(index);
        		
        		// A true result is treated as the entry having left the list, so the index is held
        		// to read the element that now fills this slot.
        		if (ball.restoreState()) {
        			index--;
        			
        			if (GameScene.balls.size() == 0) {
    					GameScene.state = 1;
    				}
        		}

        		++index;
        	}

        	index = 0;
        	while (index < GameScene.sprites.size()) {
        		Particle particle = (Particle)GameScene.sprites.elementAt(index);
        		if (particle.rewind()) {
        			index--;
        		}

        		++index;
        	}

        	index = 0;
        	while (index < GameScene.cells.size()) {
        		if (((BrickPiece)GameScene.cells.elementAt(index)).restoreState()) {
        			index--;
        		}

        		++index;
        	}

        	GameScene.paddle.restore();
        	// (phase + 4) % 5 steps the phase back by one, wrapping 0 to 4.
        	GameScene.phase = (GameScene.phase + 5 - 1) % 5;
        	frame = previousFrame;
        	--tickCount;
    	}
	}
}
