/*
 * Renders a string as a row of quads, one per character, each cloned from a shared template and
 * textured with that character's glyph. Glyph textures for the supported characters load once when
 * the class initialises. setText either retextures the existing quads when the length is
 * unchanged, or rebuilds them centred on the group's origin. An opaque label tints its glyphs
 * through its own material, while a background-mode label draws them faint and on a lower layer.
 */
package src;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;

public final class TextLabel extends Group
{
  /**
   * Captured once at class initialisation, so later changes to GameScene.borderMesh do not reach
   * it.
   */
  private static Mesh glyphMesh = GameScene.borderMesh;
  private Mesh[] glyphs = null;
  private Material material;
  /**
   * Holds only lowercase letters; setText lowercases its input so either case maps here.
   */
  private static char[] glyphChars = {
    '0','1','2','3','4','5','6','7','8','9',' ',
    'a','b','c','d','e','f','g','h','i','j','k',
    'l','m','n','o','p','q','r','s','t','u',
    'v','w','x','y','z','<','>','%','-','.' };
  private static int glyphCount;
  private static Texture2D[] glyphTextures;
  /**
   * Last text shown, kept lowercase; its length decides whether setText can reuse the current
   * quads.
   */
  private String text;
  private boolean translucent;
  
  static
  {
    glyphCount = glyphChars.length;
    
    glyphTextures = new Texture2D[glyphCount];
    
    for (int i = 0; i < glyphCount; i++)
    {
      if (glyphChars[i] == '<')
      {
        glyphTextures[i] = GameUtils.createTexture("/res/Text_arrL.png", true);
      }
      else if (glyphChars[i] == '>')
      {
        glyphTextures[i] = GameUtils.createTexture("/res/Text_arrR.png", true);
      }
      else
      {
        glyphTextures[i] = GameUtils.createTexture("/res/Text_" + glyphChars[i] + ".png", true);
      }
    }
  }
  
  public TextLabel(boolean backgroundMode)
  {
    material = new Material();
    text = "";
    
    glyphs = new Mesh[0];
    
    translucent = backgroundMode;
  }
  
  public final void setNumber(int number)
  {
    setText(Integer.toString(number));
  }
  
  public final void setText(String text)
  {
    // Compares references, not contents, so an equal string held in another object still runs the
    // update.
    if (text != this.text) {
      int i;
      int textLength = text.length();
      // Same length: only swap glyph textures; otherwise rebuild the glyph meshes.
      if (textLength == this.text.length())
      {
        // A character missing from glyphChars leaves that quad's previous texture in place.
        text = text.toLowerCase();
        
        for (int p = 0; p < textLength; p++)
        {
          char glyph = text.charAt(p);
          
          for (i = 0; i < glyphCount; i++)
          {
            if (glyphChars[i] == glyph)
            {
              glyphs[p].getAppearance(0).setTexture(0, glyphTextures[i]);
              
              break;
            }
          }
        }
      }
      else
      {
        // The old quads are detached before the array is replaced.
        int count = glyphs.length;
        
        for (int p = 0; p < count; p++)
        {
          removeChild(glyphs[p]);
          
          glyphs[p] = null;
        }
        
        text = text.toLowerCase();
        textLength = text.length();
        
        glyphs = new Mesh[textLength];
        
        for (int p = 0; p < textLength; p++)
        {
          char glyph = text.charAt(p);
          
          // On this path every character must be in glyphChars, or glyphs[p] stays null when
          // setScale is called below.
          for (i = 0; i < glyphCount; i++)
          {
            if (glyphChars[i] == glyph)
            {
              glyphs[p] = GameUtils.cloneMeshWithTexture(glyphMesh, glyphTextures[i], true, true);
              
              break;
            }
          }
          
          glyphs[p].setScale(10.0F, 15.0F, 1.0F);
          
          // Quads sit 15 apart and are centred: three characters land at -15, 0 and 15, four at
          // -22.5, -7.5, 7.5 and 22.5.
          glyphs[p].setTranslation((p - (textLength - 1) / 2.0F) * 15.0F, 7.5F, 0.0F);
          
          // Opaque glyphs share this label's material, which setColor recolours; background glyphs
          // get no material and a 0.3 alpha instead.
          if (!translucent)
          {
            glyphs[p].getAppearance(0).setMaterial(material);
          }
          else
          {
            glyphs[p].setAlphaFactor(0.3F);
          }
          
          glyphs[p].getAppearance(0).setLayer(translucent ? -3 : 3);
          glyphs[p].getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
          glyphs[p].getAppearance(0).getCompositingMode().setDepthTestEnable(false);
          addChild(glyphs[p]);
        }
      }
    }
    
    this.text = text;
  }
  
  public final void setColor(int color)
  {
    material.setColor(Material.AMBIENT, color);
  }
  
  public final void setTilted(boolean tilt)
  {
    if (tilt)
    {
      // A zero angle is the identity whatever the axis, so tilting removes the rotation, while an
      // untilted label is turned 90 degrees about x.
      setOrientation(0.0F, 1.0F, 1.0F, 1.0F);
    }
    else
    {
      setOrientation(90.0F, 1.0F, 0.0F, 0.0F);
    }
  }
  
  public final void setLayer3(int l)
  {
    // Affects only the current quads; a rebuild by setText resets them to layer 3 or -3.
    int count = glyphs.length;
    
    for (int p = 0; p < count; p++)
    {
      glyphs[p].getAppearance(0).setLayer(l);
    }
  }
  
  public final void disableDepth()
  {
    int count = glyphs.length;
    
    for (int p = 0; p < count; p++)
    {
      glyphs[p].getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
      glyphs[p].getAppearance(0).getCompositingMode().setDepthTestEnable(false);
    }
  }
}
