/*
 * Static helpers shared by the game. When the class loads, it builds recoloured spark sprites and
 * a numbered sequence of bonus frames from PNG resources. It also provides image loading,
 * per-pixel recolouring, M3G texture, mesh and sprite construction, clamped RGB packing and
 * interpolation, random numbers, greedy word wrapping by font width and a polynomial atan2.
 * Recolouring feeds sprite creation: an image is loaded, its channels are rearranged into a new
 * RGB image, and that image is wrapped as an RGBA Image2D in an alpha-blended Sprite3D.
 */
package src;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;

public final class GameUtils {
    /**
     * Holds one alpha-blended spark per entry of DifficultyTable.levelTables, using the entry's
     * index as the remapChannels mode. Entries 0 to 7 therefore get distinct channel arrangements,
     * and any later entry keeps the image's own colours.
     */
    static final Sprite3D[] sparks;
    /**
     * Element 0 uses the per-pixel cycling arrangement of mode -2, and element 1 the grey of mode
     * -1.
     */
    static final Sprite3D[] sparkPair;
    /**
     * Holds thirty-one frames loaded from Bonus_1.png through Bonus_31.png under /res.
     */
    static final Sprite3D[] bonusSprites;
    private static Random random;

    static {
        int length = DifficultyTable.levelTables.length;
        Image spark = loadImage("/res/Spark.png");
        Sprite3D[] sprites = new Sprite3D[length];
        for (int index = 0; index < length; index++) {
            sprites[index] = createSprite3D(remapChannels(spark, index, true), 3.0F, 64);
        }
        sparks = sprites;
        sparkPair = loadSparkPair();
        bonusSprites = loadSpriteSequence("Bonus", 31, 1);
        // random is assigned last in the initializer, so nothing run by the sprite loading above
        // may call randomInt.
        random = new Random();
    }

    /**
     * Hands ResourceImage the path with its last two characters removed. Any exception is printed
     * and null is returned instead of being thrown to the caller.
     */
    public static Image loadImage(String s) {
        Image image = null;
        try {
            image = new ResourceImage(s.substring(0, s.length() - 2)).getImage();
        } catch (Exception e) {
            System.out.println("Error in Global.makeImage: " + s + "; " + e);
        }
        return image;
    }

    /**
     * Compares whole ARGB values, so a pixel is replaced only when its alpha also equals target's.
     * The copy is always created with alpha processing on.
     */
    public static Image replaceColor(Image image, int target, int replacement) {
        int height = image.getHeight();
        int width = image.getWidth();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        int length = pixels.length;
        for (int index = 0; index < length; index++) {
            if (pixels[index] == target) {
                pixels[index] = replacement;
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Builds a new image whose colour channels are filled only from the source's red and blue
     * values; green is never read. Modes 0 to 7 apply one fixed arrangement to every pixel, -2
     * picks the arrangement from the pixel's index modulo 8, and -1 makes grey. Any other mode
     * leaves the pixel unchanged. keepAlpha is passed straight to createRGBImage.
     */
    public static Image remapChannels(Image image, int mode, boolean keepAlpha) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        int length = pixels.length;
        for (int index = 0; index < length; index++) {
            // The unsigned shift keeps alpha in 0 to 255 even for pixels whose top bit is set.
            int alpha = pixels[index] >>> 24;
            int red = pixels[index] >> 16 & 255;
            int blue = pixels[index] & 255;
            switch (mode) {
                case -2:
                    // index runs over the flattened rows, so the eight-step cycle repeats every 8
                    // pixels along a row and shifts from row to row when the width is not a
                    // multiple of 8.
                    switch (index % 8) {
                        case 0:
                            pixels[index] = packArgb(alpha, red, blue, blue);
                            // Each continue moves on to the next pixel; without them control would
                            // fall into case -1 and overwrite the result with grey.
                            continue;
                        case 1:
                            pixels[index] = packArgb(alpha, blue, red, blue);
                            continue;
                        case 2:
                            pixels[index] = packArgb(alpha, blue, blue, red);
                            continue;
                        case 3:
                            pixels[index] = packArgb(alpha, red, red, blue);
                            continue;
                        case 4:
                            pixels[index] = packArgb(alpha, blue, red, red);
                            continue;
                        case 5:
                            pixels[index] = packArgb(alpha, red, blue, red);
                            continue;
                        case 6:
                            pixels[index] = packArgb(alpha, red, red, red);
                            continue;
                        case 7:
                            pixels[index] = packArgb(alpha, blue, blue, blue);
                            continue;
                        default:
                            continue;
                    }
                case -1:
                    // Shift binds looser than addition, so each channel is (blue + red) / 2; red
                    // 200 and blue 100 give grey 150.
                    pixels[index] = packArgb(alpha, blue + red >> 1, blue + red >> 1, blue + red >> 1);
                    break;
                case 0:
                    pixels[index] = packArgb(alpha, red, blue, blue);
                    break;
                case 1:
                    pixels[index] = packArgb(alpha, blue, red, blue);
                    break;
                case 2:
                    pixels[index] = packArgb(alpha, blue, blue, red);
                    break;
                case 3:
                    pixels[index] = packArgb(alpha, red, red, blue);
                    break;
                case 4:
                    pixels[index] = packArgb(alpha, blue, red, red);
                    break;
                case 5:
                    pixels[index] = packArgb(alpha, red, blue, red);
                    break;
                case 6:
                    pixels[index] = packArgb(alpha, red, red, red);
                    break;
                case 7:
                    pixels[index] = packArgb(alpha, blue, blue, blue);
                    break;
                default:
                    break;
            }
        }
        return Image.createRGBImage(pixels, width, height, keepAlpha);
    }

    public static float hypot(float x, float y) {
        return (float)Math.sqrt(x * x + y * y);
    }

    public static float[] addVector2(float[] a, float[] b) {
        return new float[]{a[0] + b[0], a[1] + b[1]};
    }

    /**
     * withAlpha chooses an RGBA or RGB Image2D, and the image comes through loadImage, so the same
     * path handling applies.
     */
    public static Texture2D createTexture(String s, boolean withAlpha) {
        return new Texture2D(new Image2D(withAlpha ? Image2D.RGBA : Image2D.RGB, loadImage(s)));
    }

    public static Mesh cloneMeshWithTexture(Mesh mesh, Texture2D texture, boolean blend, boolean duplicate) {
        // The appearance is always duplicated, even when the mesh itself is reused rather than
        // copied; the duplicate shares the source's compositing mode, so a new one is set before
        // any blending is changed.
        Mesh target = duplicate ? (Mesh)mesh.duplicate() : mesh;
        Appearance appearance = (Appearance)target.getAppearance(0).duplicate();
        // A new CompositingMode is also needed when there is no texture, because the else branch
        // below sets blending through getCompositingMode().
        if (blend || texture == null) {
            CompositingMode mode = new CompositingMode();
            mode.setBlending(CompositingMode.ALPHA);
            appearance.setCompositingMode(mode);
        }
        if (texture != null) {
            appearance.setTexture(0, texture);
        } else {
            // Without a texture, the surface colour comes from the material's ambient colour,
            // alpha-blended, and any texture on unit 0 is cleared.
            Material material = new Material();
            material.setColor(Material.AMBIENT, -2013265920);
            appearance.setMaterial(material);
            appearance.setTexture(0, (Texture2D)null);
            appearance.getCompositingMode().setBlending(CompositingMode.ALPHA);
        }
        // The edited appearance is a duplicate, so it has to be set back on the mesh to take
        // effect.
        target.setAppearance(0, appearance);
        return target;
    }

    /**
     * Wraps the image as an RGBA Image2D in a scaled Sprite3D with alpha blending and a uniform
     * scale of 3. Any exception is printed and null is returned for that sprite.
     */
    private static Sprite3D createSprite3D(Image image, float scale, int flags) {
        Sprite3D sprite = null;
        try {
            Image2D image2D = new Image2D(Image2D.RGBA, image);
            Appearance appearance = new Appearance();
            CompositingMode mode = new CompositingMode();
            mode.setBlending(CompositingMode.ALPHA);
            appearance.setCompositingMode(mode);
            (sprite = new Sprite3D(true, image2D, appearance)).setScale(3.0F, 3.0F, 3.0F);
        } catch (Exception e) {
            System.out.println("loadSprite3D: " + e);
        }
        return sprite;
    }

    private static Sprite3D[] loadSparkPair() {
        Image spark = loadImage("/res/Spark.png");
        Sprite3D[] pair = new Sprite3D[2];
        for (int index = 0; index < 2; index++) {
            switch (index) {
                case 0:
                    pair[0] = createSprite3D(remapChannels(spark, -2, true), 3.0F, 64);
                    break;
                default:
                    pair[1] = createSprite3D(remapChannels(spark, -1, true), 3.0F, 64);
                    break;
            }
        }
        return pair;
    }

    /**
     * Loads baseName_1.png upward into a fixed array of 31 entries, each built by createSprite3D
     * from loadImage's result.
     */
    private static Sprite3D[] loadSpriteSequence(String baseName, int count, int firstNumber) {
        Sprite3D[] sprites = new Sprite3D[31];
        for (int index = 0; index < 31; index++) {
            sprites[index] = createSprite3D(loadImage("/res/" + baseName + "_" + (index + 1) + ".png"), 3.0F, 64);
        }
        return sprites;
    }

    /**
     * Clamps each channel to 0..255 before packing as 0xRRGGBB with no alpha; packRgb(300, -5, 16)
     * gives 0xFF0010.
     */
    public static int packRgb(int red, int green, int blue) {
        if (red > 255) {
            red = 255;
        } else if (red < 0) {
            red = 0;
        }
        if (green > 255) {
            green = 255;
        } else if (green < 0) {
            green = 0;
        }
        if (blue > 255) {
            blue = 255;
        } else if (blue < 0) {
            blue = 0;
        }
        return blue + (green << 8) + (red << 16);
    }

    /**
     * Reverses packRgb, returning {red, green, blue} and ignoring any alpha byte.
     */
    public static int[] toRgbComponents(int color) {
        int[] components = new int[3];
        components[0] = color >> 16 & 255;
        components[1] = color >> 8 & 255;
        components[2] = color & 255;
        return components;
    }

    /**
     * Moves from 'from' toward 'to' (note the argument order) by step/steps with truncating
     * integer division, clamped through packRgb. From {0,0,0} to {255,128,0} at step 1 of 2 gives
     * {127,64,0}, i.e. 0x7F4000; step equal to steps yields 'to' exactly.
     */
    public static int lerpColor(int step, int steps, int[] to, int[] from) {
        // Zero steps would divide by zero, so the start colour is returned, packed without
        // clamping.
        if (steps == 0) {
            return from[2] + (from[1] << 8) + (from[0] << 16);
        }
        return packRgb(from[0] + (to[0] - from[0]) * step / steps, from[1] + (to[1] - from[1]) * step / steps, from[2] + (to[2] - from[2]) * step / steps);
    }

    /**
     * alpha << 24 is negative for alpha of 128 or more, which is still the intended ARGB bit
     * pattern.
     */
    private static int packArgb(int alpha, int red, int green, int blue) {
        if (alpha > 255) {
            alpha = 255;
        } else if (alpha < 0) {
            alpha = 0;
        }
        return packRgb(red, green, blue) + (alpha << 24);
    }

    /**
     * With signed set, the result keeps the sign of nextInt() and ranges from -(bound-1) to
     * bound-1; otherwise it is 0 to bound-1.
     */
    public static int randomInt(int bound, boolean signed) {
        if (signed) {
            return random.nextInt() % bound;
        }
        return random.nextInt(bound);
    }

    public static int fontHeight(Font font) {
        return font.getHeight();
    }

    /**
     * Splits text at single spaces, then fills lines greedily by summing the font width of each
     * word with a leading space, closing the line once the next word would reach maxWidth. A word
     * wider than maxWidth still gets a line of its own, because a break needs a non-empty line.
     */
    public static String[] wrapText(String text, char separator, Font font, int maxWidth) {
        int wordCount = 1;
        int length = text.length();
        // The last character is excluded so a trailing space adds no extra word; this count must
        // equal the number of stores made by the splitting loop below.
        for (int index = 0; index < length - 1; index++) {
            if (text.charAt(index) == ' ') {
                wordCount++;
            }
        }
        String[] words = new String[wordCount];
        int wordIndex = 0;
        String currentWord = "";
        for (int charIndex = 0; charIndex < length; charIndex++) {
            // The final character always closes the last word, whether or not it is a space, and
            // two adjacent spaces produce an empty word.
            if (text.charAt(charIndex) != ' ' && charIndex != length - 1) {
                currentWord = currentWord + text.charAt(charIndex);
            } else {
                if (charIndex == length - 1 && text.charAt(charIndex) != ' ') {
                    currentWord = currentWord + text.charAt(charIndex);
                }
                words[wordIndex] = currentWord;
                wordIndex++;
                currentWord = "";
            }
        }
        Vector vector = new Vector();
        int lineWidth = 0;
        String line = "";
        int wordLength = words.length;
        for (int w = 0; w < wordLength; w++) {
            // Width includes the separating space that will precede the word; each line carries
            // that leading space until substring(1) strips it.
            int stringWidth = font.stringWidth(" " + words[w]);
            // A lone U+FFFD word marks a paragraph break
            if (words[w].length() == 1 && words[w].charAt(0) == 65533) {
                if (line.length() > 0) {
                    vector.addElement(line.substring(1));
                }
                // The empty entry becomes a blank line between paragraphs.
                vector.addElement("");
                line = "";
                lineWidth = 0;
            } else {
                // With maxWidth 100 and words measuring 40, 40 and 30, the sums run 40, 80, then
                // 110 ≥ 100, so the first two words form a line and the third starts the next.
                if (lineWidth + stringWidth >= maxWidth && line.length() > 0) {
                    vector.addElement(line.substring(1));
                    line = "";
                    lineWidth = 0;
                }
                lineWidth += stringWidth;
                line = line + " " + words[w];
            }
        }
        // A text that ends with the paragraph marker leaves no last line to add.
        if (line.length() > 0) {
            vector.addElement(line.substring(1));
        }
        int count = vector.size();
        String[] result = new String[count];
        for (int w = 0; w < count; w++) {
            result[w] = (String)vector.elementAt(w);
        }
        return result;
    }

    public static void logMessage(String message) {
        System.out.println(message);
    }

    // Arctangent approximation: range reduction by 30-degree steps, then a rational polynomial
    private static double approxAtan(double value) {
        // Negatives use odd symmetry and values above 1 use atan(x) = π/2 - atan(1/x), so the
        // reduction loop only sees 0 to 1.
        boolean negative = false;
        boolean inverted = false;
        int reductions = 0;
        if (value < 0.0) {
            value = -value;
            negative = true;
        }
        if (value > 1.0) {
            value = 1.0 / value;
            inverted = true;
        }
        // 0.2617993877991494 is π/12. Each pass applies tan(a - 30°) = (t√3 - 1)/(t + √3), and the
        // later loop adds π/6 back per pass. Tracing 1: it becomes 0.2679, still above the bound,
        // then -0.2679; the polynomial gives about -0.2618, and two additions of 0.5236 yield
        // 0.7854, i.e. π/4.
        while (value > 0.2617993877991494) {
            value = (value * 1.7320508075688772 - 1.0) * (1.0 / (value + 1.7320508075688772));
            reductions++;
        }
        double squared = value * value;
        double result = (0.55913709 / (squared + 1.4087812) + 0.60310579 - squared * 0.05160454) * value;
        while (reductions > 0) {
            result += 0.5235987755982988;
            reductions--;
        }
        if (inverted) {
            result = 1.5707963267948966 - result;
        }
        if (negative) {
            result = -result;
        }
        return result;
    }

    /**
     * Builds an angle in (-π, π] from approxAtan by quadrant. x > 0 uses y/x directly, x < 0
     * reflects through π with the sign of y, x = 0 gives ±π/2, and both zero return 0. For y = -1
     * and x = -1 it returns -(π - π/4) = -3π/4.
     */
    public static double atan2(double y, double x) {
        if (y == 0.0 && x == 0.0) {
            return 0.0;
        }
        if (x > 0.0) {
            return approxAtan(y / x);
        }
        if (x < 0.0) {
            if (y < 0.0) {
                return -(3.141592653589793 - approxAtan(y / x));
            }
            return 3.141592653589793 - approxAtan(-y / x);
        }
        if (y < 0.0) {
            return -1.5707963267948966;
        }
        return 1.5707963267948966;
    }
}
