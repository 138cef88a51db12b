package src;

import javax.microedition.m3g.Sprite3D;

/**
 * x starts at 0; slot is the index into GameScene.flags, and 1-based, so bonusSprites is
 * indexed at slot - 1.
 */
public final class LevelSprite extends Sprite3D {
	int x = 0;
	int slot;
	
	public LevelSprite(int slot) {
         super(true, GameUtils.bonusSprites[slot - 1].getImage(), GameUtils.bonusSprites[slot - 1].getAppearance());
         this.slot = slot;
     }
	 
}
