/*
 * Moves the paddle along x from keys, edge touch zones or an absolute drag, easing it a quarter of
 * the way to targetX each frame. Its position, width and reach are static, so all code reads one
 * shared paddle state. GameScene.flags 14 to 16 are countdowns: 14 freezes input, while 15 and 16
 * each mirror the controls, and all three are spent one per frame. save and restore keep one x per
 * GameTicker.frame slot.
 */
package src;

import javax.microedition.m3g.Mesh;

public final class Paddle extends Mesh
{
  static int previousX = 0;
  


  /**
   * Current paddle x in world units, kept within about ±120.
   */
  static int x = 0;
  

  static int targetX = 0;
  

  private static int level = 2;
  /**
   * Collision width; reach adds the ball's scale unit to half of it.
   */
  static int width = 51;
  static int reach = 51 / 2 + BallSprite.scaleUnit;
  static int edgeY = 7 + BallSprite.scaleUnit;
  static boolean locked = false;
  private static int minX;
  private static int maxX;
  private static int scaleDivisor;
  static boolean autoTracking = false;
  /**
   * One x per frame slot, so GameTicker.frame must stay within 0 to 59.
   */
  private int[] savedX = new int[60];
  
  public Paddle(Mesh template)
  {
    super(template.getVertexBuffer(), template.getIndexBuffer(0), template.getAppearance(0));
    
    getAppearance(0).setTexture(0, GameUtils.createTexture("/res/Pad_2.png", false));
    
    updateBounds();
  }
  
  public static void updateBounds()
  {
    // The touch band is option137Value percent of the screen height, centred horizontally: on a
    // 640x360 screen with a value of 100 it spans 140 to 500.
    minX = (BrixCanvas.screenWidth >> 1) - (CareerWorld.option137Value * BrixCanvas.screenHeight / 100 >> 1);
    maxX = (BrixCanvas.screenWidth >> 1) + (CareerWorld.option137Value * BrixCanvas.screenHeight / 100 >> 1);
    
    if (BrixCanvas.aspectRatio > 1.0F)
    {
      // Five eighths of the band, used to convert drag offsets: a band of 360 gives 225.
      scaleDivisor = CareerWorld.option137Value * BrixCanvas.screenHeight / 100 * 5 / 8;
    }
    else
    {
      scaleDivisor = CareerWorld.option137Value * BrixCanvas.screenWidth / 100 * 5 / 8;
    }
  }
  
  public final void update()
  {
    previousX = x;
    
    if (GameScene.flags[14] > 0)
    {
      GameScene.flags[14] -= 1;
    }
    else
    {
      // Touch counts as a d-pad press only while dragging from within two tiles of a side edge and
      // within one tile of the vertical centre.
      boolean lDPAD = ((BrixCanvas.keyStates[4]) || (BrixCanvas.keyStates[12]) || ((BrixCanvas.dragging) && (BrixCanvas.touchDownX < BrixCanvas.tileSize << 1) && (Math.abs(BrixCanvas.touchDownY - (BrixCanvas.screenHeight >> 1)) < BrixCanvas.tileSize)));
      

      boolean rDPAD = ((BrixCanvas.keyStates[6]) || (BrixCanvas.keyStates[13]) || ((BrixCanvas.dragging) && (BrixCanvas.touchDownX > BrixCanvas.screenWidth - (BrixCanvas.tileSize << 1)) && (Math.abs(BrixCanvas.touchDownY - (BrixCanvas.screenHeight >> 1)) < BrixCanvas.tileSize)));
      

      // Any d-pad press, or no drag at all, takes the stepping path; only a drag elsewhere on
      // screen maps the finger directly.
      if (((lDPAD) || (rDPAD) || (!BrixCanvas.dragging)))
      {
        if (GameScene.flags[15] > 0)
        {
          boolean swap = lDPAD;
          lDPAD = rDPAD;
          rDPAD = swap;
        }
        
        // inverzia
        
        if (GameScene.flags[16] > 0)
        {
          boolean swap = lDPAD;
          lDPAD = rDPAD;
          rDPAD = swap;
        }
        
        // Steps of 15 stop short of the ±120 bound, so from 0 the target reaches at most ±105.
        if ((lDPAD) && (targetX - 15 > -120))
        {
          targetX -= 15;
          autoTracking = false;
        }
        if ((rDPAD) && (targetX + 15 < 120))
        {
          targetX += 15;
          autoTracking = false;
        }
        
      }
      else
      {
        if (BrixCanvas.aspectRatio > 1.0F) {
          // In the 640x360 example, lastX 500 lies 180 pixels right of centre, giving 180*200/225
          // = 160, which is clamped to 120. In landscape, lastX is first held inside the band.
          targetX = ((Math.min(maxX, Math.max(minX, BrixCanvas.lastX)) - (BrixCanvas.screenWidth >> 1)) * 200 / scaleDivisor);
        } else {
          targetX = ((BrixCanvas.lastX - (BrixCanvas.screenWidth >> 1)) * 200 / scaleDivisor);
        }
        
        if (GameScene.flags[16] > 0) {
          targetX = -targetX;
        }
        if (GameScene.flags[15] > 0) {
          targetX = -targetX;
        }
        targetX = Math.max(Math.min(targetX, 120), -120);
        
        autoTracking = true;
      }
      
      // inverzia
      
      if (GameScene.flags[15] > 0) {
        GameScene.flags[15] -= 1;
      }
      
      // inverzia
      
      if (GameScene.flags[16] > 0) {
        GameScene.flags[16] -= 1;
      }
    }
    x -= x - targetX >> 2;
    
    setTranslation(x, 0.0F, 0.0F);
  }
  
  public final void changeLevel(boolean increase)
  {
    if (increase)
    {
      level += (level < 4 ? 1 : 0);
    }
    else
    {
      level -= (level > 0 ? 1 : 0);
    }
    
    // Levels 0 to 4 give widths 25, 37, 49, 61 and 73, with x scales from 0.5 to 1.5.
    width = (25 + level * 12);
    
    setScale(0.5F + level * 0.25F, 1.0F, 1.0F);
    
    reach = (width / 2 + BallSprite.scaleUnit);
  }
  
  public final void reset()
  {
    x = 0;
    targetX = 0;
    
    level = 2;
    
    width = 51;
    

    reach = width / 2 + BallSprite.scaleUnit;
    
    edgeY = 7 + BallSprite.scaleUnit;
    
    locked = false;
    
    autoTracking = false;
    
    setTranslation(x, 0.0F, 0.0F);
    
    setScale(0.5F + level * 0.25F, 1.0F, 1.0F);
  }
  
  public final void save()
  {
    savedX[GameTicker.frame] = x;
  }
  
  public final void restore()
  {
    // Setting targetX as well stops the paddle from easing back toward its previous target.
    targetX = (x = savedX[GameTicker.frame]);
    
    setTranslation(x, 0.0F, 0.0F);
  }
}
