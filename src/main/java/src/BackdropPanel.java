/*
 * Builds a panel from two textured copies of one template mesh: a front face and a faint, flipped
 * back face that acts as its reflection. The group eases toward the targets set through
 * setTargetPosition and setTargetScale. animate, called once per frame, also runs a small hop
 * along z, with the height in position[2] and the velocity in phase. The career textures are
 * loaded once for the class and shared by every panel that names them, while any other name loads
 * a new texture on each request.
 */
package src;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;

public final class BackdropPanel extends Group
{
  /**
   * Current x, y and hop height z; x and y chase targetPosition, and z is driven only by the
   * bounce in animate.
   */
  int[] position;
  
  /**
   * Only x and y have targets, so the hop height has none.
   */
  int[] targetPosition;
  
  int[] scale;
  
  private int[] targetScale;
  private Mesh frontMesh;
  Mesh backMesh;
  /**
   * Vertical velocity of the hop: a positive value lowers position[2] and grows by one each frame
   * like gravity, and a negative value lifts it.
   */
  int phase = 0;
  /**
   * Shared by both faces of every panel, so changing its colour changes all panels at once.
   */
  private static Material material = createMaterial(false);
  private static String[] textureNames;
  private static Texture2D[] textures;
  
  static
  {
    createMaterial(true);
    // loadTexture matches these names against prefix + suffix with case-sensitive equals, so only
    // an exact match reuses a preloaded texture.
    textureNames = new String[] { "Career_Classic", "Career_PCC", "Career_Singlecolor", "Career_Tetris", "Career_Timeattack", "Career_Locked" };
    textures = new Texture2D[textureNames.length];
    
    for (int i = textureNames.length - 1; i >= 0; i--)
    {
      textures[i] = GameUtils.createTexture("/res/" + textureNames[i] + ".png", true);
    }
  }
  
  public BackdropPanel(Mesh templateMesh, String prefix, String suffix)
  {
    suffix = suffix.toLowerCase();
    
    // Depth writes and tests are off on both faces, so layers alone set their draw order: front at
    // 2, back at -2. The opposite 90 degree turns about x flip the back face over.
    frontMesh = GameUtils.cloneMeshWithTexture(templateMesh, loadTexture(prefix, suffix), true, true);
    frontMesh.getAppearance(0).setMaterial(material);
    frontMesh.getAppearance(0).setLayer(2);
    frontMesh.setOrientation(90.0F, 1.0F, 0.0F, 0.0F);
    frontMesh.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
    frontMesh.getAppearance(0).getCompositingMode().setDepthTestEnable(false);
    
    backMesh = GameUtils.cloneMeshWithTexture(templateMesh, loadTexture(prefix, suffix), true, true);
    backMesh.getAppearance(0).setMaterial(material);
    backMesh.getAppearance(0).setLayer(-2);
    backMesh.setOrientation(-90.0F, 1.0F, 0.0F, 0.0F);
    backMesh.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
    backMesh.getAppearance(0).getCompositingMode().setDepthTestEnable(false);
    
    // An alpha factor of 0.3 keeps the reflection faint.
    backMesh.setAlphaFactor(0.3F);
    
    position = new int[3];
    targetPosition = new int[2];
    
    scale = new int[] { 1, 1, 1 };
    
    targetScale = new int[] { 1, 1, 1 };
    
    // position[2] is still 0, so the first animate skips the fall and goes straight to the jump
    // test.
    phase = 5;
    
    addChild(frontMesh);
    addChild(backMesh);
    
    // Reads CareerWorld.option136On only here, so later changes to it do not show or hide the
    // reflection.
    backMesh.setRenderingEnable(CareerWorld.option136On);
    
    setTranslation(0.0F, 0.0F, 0.0F);
  }
  

  /**
   * Swaps the texture on both faces; a name outside the preloaded table is loaded twice, once per
   * face. Unlike the constructor, this does not lowercase suffix.
   */
  public final void setTexture3(String prefix, String suffix)
  {
    frontMesh.getAppearance(0).setTexture(0, loadTexture(prefix, suffix));
    backMesh.getAppearance(0).setTexture(0, loadTexture(prefix, suffix));
  }
  

  // Reuses a preloaded career texture when the name matches, otherwise loads it from resources.
  private static Texture2D loadTexture(String prefix, String suffix)
  {
    for (int i = textureNames.length - 1; i >= 0; i--)
    {
      if ((prefix + suffix).equals(textureNames[i]))
      {
        return textures[i];
      }
    }
    
    return GameUtils.createTexture("/res/" + prefix + suffix + ".png", true);
  }
  

  public final void setTargetPosition(int x, int y)
  {
    targetPosition[0] = x;
    targetPosition[1] = y;
  }
  

  public final void setTargetScale(int sx, int sy, int sz)
  {
    targetScale[0] = sx;
    targetScale[1] = sy;
    targetScale[2] = sz;
  }
  

  public final void animate(int buttonIndex)
  {
    // Each value moves a quarter of the remaining gap per frame, since the shift binds after the
    // subtraction: from 0 toward 100 it goes 25, 44, 58. The arithmetic shift rounds down, so
    // coming from above a value stalls up to 3 past the target (3 toward 0 stays 3), while from
    // below it lands exactly.
    position[0] -= position[0] - targetPosition[0] >> 2;
    position[1] -= position[1] - targetPosition[1] >> 2;
    
    scale[0] -= scale[0] - targetScale[0] >> 2;
    scale[1] -= scale[1] - targetScale[1] >> 2;
    scale[2] -= scale[2] - targetScale[2] >> 2;
    
    // Bounce along z; the selected panel keeps jumping while no text is shown.
    if (position[2] > 0)
    {
      // While falling, the height drops by phase as long as it stays above phase, and phase grows
      // by one each frame.
      if (position[2] > phase)
      {
        position[2] -= phase;
        phase += 1;
      }
      else if (phase < 4)
      {
        position[2] = 0;
        phase = 0;
      }
      else
      {
        // A landing with phase at least 4 rebounds at a quarter of the speed. Phase 4 becomes -1,
        // then the heights run 2, 2, 1 as phase climbs 0, 1, 2. The next landing, with phase below
        // 4, settles the panel at 0.
        position[2] = 1;
        phase = -(phase >> 2);
        
        // The selected panel relaunches with phase -8 whenever its rebound would be weaker, so it
        // keeps hopping.
        if ((buttonIndex == CareerWorld.selection) && (phase > -8) && (CareerWorld.textLines == null))
        {
          position[2] = 1;
          phase = -8;
        }
      }
    }
    else if ((buttonIndex == CareerWorld.selection) && (CareerWorld.textLines == null))
    {
      position[2] = 1;
      phase = -8;
    }
    

    setTranslation(position[0], position[1], position[2]);
    setScale(scale[0], scale[1], scale[2] << 1);
    
    // The back mesh is the panel's reflection: the group's z scale doubles this offset, which puts
    // it at world z -position[2], mirroring the hop below the ground; scale[2] must never reach 0
    // here.
    backMesh.setTranslation(0.0F, 0.0F, (float) -position[2] / scale[2]);
  }
  
  /**
   * Changes only the front face's layer; the reflection stays at -2.
   */
  public final void setLayer2(int layer)
  {
    frontMesh.getAppearance(0).setLayer(layer);
  }
  
  private static Material createMaterial(boolean bg)
  {
    Material m = new Material();
    // The static material is white, the one built in the static block is a dark grey.
    m.setColor(Material.AMBIENT, bg ? 1118481 : 16777215);
    return m;
  }
}
