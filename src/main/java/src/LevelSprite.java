package src;

import javax.microedition.m3g.Sprite3D;

/**
 * hits starts at 0; level is 1-based and indexes bonusSprites at level - 1.
 */
public final class LevelSprite extends Sprite3D {
	int hits = 0;
	int level;
	
	public LevelSprite(int level) {
         super(true, GameUtils.bonusSprites[level - 1].getImage(), GameUtils.bonusSprites[level - 1].getAppearance());
         this.level = level;
     }
	 
}
