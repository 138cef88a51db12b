/*
 * Drives a camera that eases toward targets kept in fixed point, shakes during a countdown of
 * frames, and shows a colour flash quad in front of the lens. The setters store targets multiplied
 * by 8. update, run once per frame, eases the working values toward those targets and divides by 8
 * when it writes them into the nodes. The nodes nest three deep: this group holds yaw and
 * position, tiltGroup holds pitch, and the camera holds roll and distance, with the flash riding
 * just ahead of it. update also counts down GameScene.flags[16], which Paddle.update decrements
 * too, to turn the view 180 degrees.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;

public final class CameraRig extends Group
{
  final Camera camera;
  /**
   * Holds both the camera and the flash, so the pitch applied here tilts them together under the
   * rig's yaw.
   */
  private Group tiltGroup;
  /**
   * Camera distance along its local z, in eighths of a unit; 200 places the camera at 25.
   */
  int distance;
  int targetDistance;
  private int pitch;
  private int targetPitch;
  int yaw;
  private int roll;
  private int targetRoll;
  private int targetYaw;
  private int x;
  private int y;
  private int z;
  private int targetX;
  private int targetY;
  private int targetZ;
  private int offsetX;
  private int offsetY;
  private int offsetZ;
  private int pitchOffset;
  private int rollOffset;
  private int yawOffset;
  int targetDistanceOffset;
  int frames;
  int maxFrames;
  /**
   * Quad textured with a single pixel of flashColor; update sets its alpha factor to flashLevel /
   * 100.
   */
  private Mesh flash;
  /**
   * Flash strength as a percentage, from 0 to 100.
   */
  private int flashLevel;
  /**
   * Ceiling for addFlash, and also the level above which the flash decays faster.
   */
  private int flashThreshold;
  private boolean flashVisible;
  /**
   * The value -5 means free decay; any other value makes the flash ease toward that level instead.
   */
  int flashTarget;
  /**
   * Set by triggerFlash so the faster decay runs even below the threshold; addFlash clears it
   * whenever it changes the level.
   */
  private boolean flashHold;
  
  public CameraRig(int flashColor, boolean translucent)
  {
    camera = new Camera();
    tiltGroup = new Group();
    
    distance = 200;
    targetDistance = 200;
    
    pitch = 0;
    targetPitch = 50;
    
    yaw = 0;
    
    roll = 0;targetRoll = 0;
    
    targetYaw = 0;
    

    x = 0;y = 0;z = 0;
    
    targetX = 0;targetY = 100;targetZ = 0;
    
    offsetX = 0;offsetY = 0;offsetZ = 0;
    
    pitchOffset = 50;rollOffset = 0;yawOffset = 0;
    
    targetDistanceOffset = 200;
    
    frames = 0;
    
    maxFrames = 30;
    
    flashLevel = 0;
    flashThreshold = 70;
    
    flashVisible = false;
    
    flashTarget = -5;
    
    flashHold = false;
    

    int fovy = 70;
    
    // A 1x1 image filled with flashColor gives a flat-coloured texture.
    Image image = Image.createImage(1, 1);
    Graphics g = image.getGraphics();
    g.setColor(flashColor);
    g.fillRect(0, 0, 1, 1);
    
    flash = GameUtils.cloneMeshWithTexture(GameScene.borderMesh, new Texture2D(new Image2D(Image2D.RGBA, image)), true, true);
    
    flash.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
    flash.getAppearance(0).getCompositingMode().setDepthTestEnable(false);
    // In M3G, 64 is ALPHA and 65 is ALPHA_ADD, so a translucent flash adds its colour rather than
    // blending over the scene.
    flash.getAppearance(0).getCompositingMode().setBlending(translucent ? 65 : 64);
    
    flash.getAppearance(0).getCompositingMode().setAlphaThreshold(0.0F);
    
    flash.getAppearance(0).getTexture(0).setBlendColor(228);
    
    // Layer 50 with depth off draws the flash after ordinary geometry, on top of it.
    flash.getAppearance(0).setLayer(50);
    flash.setTranslation(0.0F, 0.0F, 88.0F);
    flash.setScale(5.0F, 10.0F, 10.0F);
    flash.setRenderingEnable(false);
    
    tiltGroup.addChild(flash);
    
    // Widen the field of view on portrait screens.
    if (BrixCanvas.aspectRatio < 1.0F)
    {
      // Portrait screens widen fovy: an aspect ratio of 0.75 adds 20, giving 90 degrees.
      fovy += (int)((1.0F - BrixCanvas.aspectRatio) * 80.0F);
    }
    

    camera.setPerspective(fovy, (float) BrixCanvas.screenWidth / BrixCanvas.screenHeight, 1.0F, 5000.0F);
    camera.setTranslation(0.0F, 0.0F, 90.0F);
    
    tiltGroup.addChild(camera);
    addChild(tiltGroup);
  }
  
  public final void update()
  {
    // While frames remain, the targets are jittered to shake the camera.
    if (frames != 0)
    {
      // For positive frames this is frames * 4, so the jitter range shrinks as the countdown runs.
      // For example, 10 frames give a range of 40, which is 5 world units after the division by 8.
      int randomRange = Math.min(frames << 3, frames << 2);
      
      targetX = (offsetX + GameUtils.randomInt(randomRange, true));
      targetY = (offsetY + GameUtils.randomInt(randomRange, true));
      targetZ = (offsetZ + GameUtils.randomInt(randomRange, true));
      targetPitch = (pitchOffset + GameUtils.randomInt(randomRange, true));
      
      if (GameScene.flags[16] > 0)
      {
        // 1440 is 180 degrees after the division by 8; each frame with the flag set keeps the view
        // turned and uses up one count.
        targetRoll = (GameUtils.randomInt(randomRange, true) + 1440);
        
        GameScene.flags[16] -= 1;
      }
      else
      {
        targetRoll = (GameUtils.randomInt(randomRange, true) + 0);
      }
      

      targetYaw = (yawOffset + GameUtils.randomInt(randomRange, true));
      
      targetDistance = (targetDistanceOffset + GameUtils.randomInt(randomRange, true));
    }
    else
    {
      targetX = offsetX;
      targetY = offsetY;
      targetZ = offsetZ;
      targetPitch = pitchOffset;
      
      if (GameScene.flags[16] > 0)
      {
        targetRoll = 1440;
        
        GameScene.flags[16] -= 1;
      }
      else
      {
        targetRoll = 0;
      }
      

      targetYaw = yawOffset;
      
      targetDistance = targetDistanceOffset;
    }
    
    // Distance, pitch and position move a quarter of the gap per frame, while roll and yaw move an
    // eighth, so turns settle more slowly.
    distance -= distance - targetDistance >> 2;
    pitch -= pitch - targetPitch >> 2;
    roll -= roll - targetRoll >> 3;
    yaw -= yaw - targetYaw >> 3;
    
    x -= x - targetX >> 2;
    y -= y - targetY >> 2;
    z -= z - targetZ >> 2;
    
    // The flash sits 2 units in front of the camera and 5 below its axis, following the camera
    // distance.
    flash.setTranslation(0.0F, -5.0F, distance / 8.0F - 2.0F);
    camera.setTranslation(0.0F, 0.0F, distance / 8.0F);
    camera.setOrientation(roll / 8.0F, 0.0F, 0.0F, 1.0F);
    tiltGroup.setOrientation(pitch / 8.0F, 1.0F, 0.0F, 0.0F);
    setOrientation(yaw / 8.0F, 0.0F, 0.0F, 1.0F);
    setTranslation(x / 8.0F, y / 8.0F, z / 8.0F);
    
    if (frames > 0)
    {
      frames -= 1;
    }
    
    // In free decay the level drops 3 per frame, plus 7 more while held or above the threshold,
    // and is clamped at 0. After triggerFlash, a level of 100 therefore falls by 10 each frame.
    // Rendering is toggled only when visibility actually changes.
    if (flashTarget == -5)
    {
      if (flashLevel <= 0)
      {
        if (flashVisible)
        {
          flash.setRenderingEnable(false);
          flashVisible = false;
        }
      }
      else if (!flashVisible)
      {
        flash.setRenderingEnable(true);
        flashVisible = true;
      }
      

      if (flashLevel > 0)
      {
        flashLevel -= 3;
      }
      
      if ((flashHold) || (flashLevel > flashThreshold))
      {
        flashLevel -= 7;
      }
      
      if (flashLevel < 0)
      {
        flashLevel = 0;
      }
    }
    else
    {
      // In targeted mode the level eases a quarter of the gap per frame. It returns to free decay
      // once the level is at most 4 and still above the target.
      flashLevel -= flashLevel - flashTarget >> 2;
      
      if ((flashLevel <= 4) && (flashTarget < flashLevel))
      {

        flashLevel = 0;
        flashTarget = -5;
        flash.setRenderingEnable(false);
      }
      else
      {
        flash.setRenderingEnable(true);
      }
    }
    
    flash.setAlphaFactor(flashLevel / 100.0F);
  }
  

  public final void setTargetPosition(int mx, int my, int mz)
  {
    // Stored in eighths so the easing keeps sub-unit precision; update divides by 8 again.
    offsetX = (mx << 3);
    offsetY = (my << 3);
    offsetZ = (mz << 3);
  }
  

  public final void setTargetAngles(int inclination, int rotation)
  {
    pitchOffset = (inclination << 3);
    yawOffset = (rotation << 3);
  }
  
  public final void setTargetDistance(int d)
  {
    targetDistanceOffset = (d << 3);
  }
  
  public final void addFlash(int amount)
  {
    // Raises the level but never past flashThreshold: a level of 60 with threshold 70 plus 20
    // gives 70. A positive amount leaves a level already at or above the threshold unchanged, as
    // after triggerFlash, and leaves flashHold set.
    if (flashLevel + amount <= flashThreshold)
    {
      flashLevel += amount;
      
      flashHold = false;
    }
    else if (flashLevel < flashThreshold)
    {
      flashLevel = flashThreshold;
      
      flashHold = false;
    }
    
    flashLevel = Math.max(flashLevel, 0);
  }
  
  public final void triggerFlash()
  {
    flashLevel = 100;
    
    flashHold = true;
  }
  
  /**
   * Unlike the constructor, this starts pitch at 100 so it eases toward 50, and it uses a flash
   * threshold of 50 and a maxFrames of 50.
   */
  public final void reset()
  {
    distance = 200;
    targetDistance = 200;
    
    pitch = 100;
    targetPitch = 50;
    
    yaw = 0;
    roll = 0;
    
    targetRoll = 0;
    targetYaw = 0;
    
    x = 0;y = 0;z = 0;
    targetX = 0;targetY = 100;targetZ = 0;
    
    offsetX = 0;
    offsetY = 0;
    offsetZ = 0;
    
    pitchOffset = 50;rollOffset = 0;yawOffset = 0;
    
    targetDistanceOffset = 200;
    
    frames = 0;
    
    maxFrames = 50;
    
    flashLevel = 0;
    flashThreshold = 50;
    
    flashVisible = false;
    
    flashTarget = -5;
    
    flash.setRenderingEnable(false);
    flash.setAlphaFactor(flashLevel / 100.0F);
  }
}
