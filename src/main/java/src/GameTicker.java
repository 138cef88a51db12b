package src;

public final class GameTicker {
	static int tickCount = 0;
	static int frame = 0;
	
	/**
	 * Records one snapshot per tick; frame wraps every 60 ticks and tickCount caps at 59, the
	 * depth of available rewind.
	 */
	public static void tick() {
		frame = (frame < 60 - 1 ? frame + 1: 0);
		tickCount += (tickCount < 60 - 1 ? 1 : 0);
		int count = Game.pieces.size();
		for (int index = 0; index < count; ++index) {
    		 ((Ball)Game.pieces.elementAt(index)).saveState();
    	}
    	 
    	 count = Game.cells.size();
    	 for (int index = 0; index < count; ++index) {
    		 ((Brick)Game.cells.elementAt(index)).saveState();
    	 }
    	 
    	 Game.paddle.save();
	}
	
	/**
	 * Rewinds one snapshot per call while history and score remain, costing 5 points each time.
	 */
	public static void update() {
		Game.noMissFlag = true;
    	if (Game.gameMode == 3) {
    		if (Game.classicMode) {
    			Game.lastHitTime = Game.lastHitTime + (1.0f * (float) Ball.speed / 4.0f);
    		} else {
    			Game.lastHitTime = Game.lastHitTime + (1.0f * (float) Ball.speed / 8.0f);
    		}
    	} else {
    		Game.lastHitTime += 1.0f;
    	}

    	int previousFrame = (frame > 0 ? frame - 1: 60 - 1);
    	if ((tickCount > 0) && (Game.score > 0)) {
    		Game.score = (Game.score > 5 ? Game.score - 5 : 0);
    		
    		int index = 0;
        	while (index < Game.pieces.size()) {
        		Ball ball = (Ball)Game.pieces.elementAt(index);
        		
        		if (ball.restoreState()) {
        			// restoreState() returning true means the object was removed, so the index is
        			// stepped back to avoid skipping the next one.
        			index += -1;
        			
        			// Rewinding away the last ball sets state 1.
        			if (Game.pieces.size() == 0) {
    					Game.state = 1;
    				}
        		}

        		++index;
        	}

        	index = 0;
        	while (index < Game.sprites.size()) {
        		Particle particle = (Particle)Game.sprites.elementAt(index);
        		if (particle.rewind()) {
        			index += -1;
        		}

        		++index;
        	}

        	index = 0;
        	while (index < Game.cells.size()) {
        		if (((Brick)Game.cells.elementAt(index)).restoreState()) {
        			index += -1;
        		}

        		++index;
        	}

        	Game.paddle.restore();
        	// Adding 5 - 1 keeps the modulo non-negative when phase is 0.
        	Game.phase = (Game.phase + 5 - 1) % 5;
        	frame = previousFrame;
        	--tickCount;
    	}
	}
}
