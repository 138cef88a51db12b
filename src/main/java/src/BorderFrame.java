/*
 * Builds a four-sided frame of textured bars around the play area and tints each side toward white
 * when its pulse value passes a threshold. The constructor clones one template mesh four times,
 * scales and places each copy as a thin bar, and stores itself in a static field so the static
 * methods can reach it. Colours live in static materials: setBaseColor derives a softened base
 * colour and a dim bottom tint, and applyPulse reads the three pulse counters and then zeroes
 * them. showBottom and hideBottom need the constructor to have run first.
 */
package src;

import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;

public final class BorderFrame extends Group {
	
	private static Mesh borderLeft = null;
	private static Mesh borderRight = null;
	private static Mesh borderTop = null;
	private static Mesh borderBottom = null;
	
	private static Material leftMaterial = new Material();
	private static Material rightMaterial = new Material();
	private static Material topMaterial = new Material();
	private static Material bottomMaterial = new Material();
	
	/**
	 * Pulse inputs read by applyPulse: left triggers below -70, right above 70 and top above 210,
	 * and all three are reset to zero after each applyPulse call.
	 */
	static int leftPulse = 0;
	static int rightPulse = 0;
	static int topPulse = 0;
	
	private static int baseRed;
	private static int baseGreen;
	private static int baseBlue;
	

	private static BorderFrame instance;
	
	public BorderFrame(Mesh mesh, int r, int g, int b) {
		instance = this;
		
		setBaseColor(0, 255, 0);
		
		// One mode is shared by all four bars; with depth testing and writing off they draw over
		// the scene regardless of depth, ordered by layer -10.
		CompositingMode mode = new CompositingMode();
		mode.setDepthTestEnable(false);
		mode.setDepthWriteEnable(false);
		
		borderLeft = GameUtils.cloneMeshWithTexture(mesh, GameUtils.createTexture("/res/Border_01.png", false), false, true);
		borderLeft.setScale(4 * 1, 115 * 2, 1);
		borderLeft.setTranslation(-106 * 1, 20 + 114 * 0, 0);
		leftMaterial.setColor(Material.AMBIENT, GameUtils.packRgb(baseRed, baseGreen, baseBlue));
		borderLeft.getAppearance(0).setMaterial(leftMaterial);
		borderLeft.getAppearance(0).setLayer(-10);
		borderLeft.getAppearance(0).setCompositingMode(mode);
		addChild(borderLeft);
		
		borderRight = GameUtils.cloneMeshWithTexture(mesh, GameUtils.createTexture("/res/Border_01.png", false), false, true);
		borderRight.setScale(4 * 1, 115 * 2, 1);
		borderRight.setTranslation(106 * 1, 20 + 114 * 0, 0);
		rightMaterial.setColor(Material.AMBIENT, GameUtils.packRgb(baseRed, baseGreen, baseBlue));
		borderRight.getAppearance(0).setMaterial(rightMaterial);
		borderRight.getAppearance(0).setLayer(-10);
		borderRight.getAppearance(0).setCompositingMode(mode);
		addChild(borderRight);

		borderTop = GameUtils.cloneMeshWithTexture(mesh, GameUtils.createTexture("/res/Border_02.png", false), false, true);
		borderTop.setScale(110 * 1, 4 * 1, 1);
		borderTop.setTranslation(0, 246, 0);
		topMaterial.setColor(Material.AMBIENT, GameUtils.packRgb(baseRed, baseGreen, baseBlue));
		borderTop.getAppearance(0).setMaterial(topMaterial);
		borderTop.getAppearance(0).setLayer(-10);
		borderTop.getAppearance(0).setCompositingMode(mode);
		addChild(borderTop);
		
		// the bottom border is only attached through showBottom()
		borderBottom = GameUtils.cloneMeshWithTexture(mesh, GameUtils.createTexture("/res/Border_02.png", true), true, true);
		borderBottom.setScale(106 * 1, 4 * 1, 1);
		borderBottom.setTranslation(0, -5, 0);
		// The bottom bar uses the base colour divided by 8 per channel, so green 255 becomes 31
		// and it stays darker than the other sides.
		bottomMaterial.setColor(Material.AMBIENT, GameUtils.packRgb(baseRed >> 3, baseGreen >> 3, baseBlue >> 3));
		borderBottom.getAppearance(0).setMaterial(bottomMaterial);
		borderBottom.getAppearance(0).setLayer(-10);
		borderBottom.getAppearance(0).setCompositingMode(mode);
	}
	
	public static void applyPulse() {
		int r = 255 - baseRed;
		int g = 255 - baseGreen;
		int b = 255 - baseBlue;
		if (leftPulse < -70) {
			// Brightness ramps linearly over 70 units past the threshold and clamps at 1; e.g.
			// leftPulse -105 gives c = 0.5, lifting red 10 to 10 + 122 = 132.
			float c = (-70 - leftPulse) / 70f;
			if (c > 1)
				c = 1;
			leftMaterial.setColor(Material.AMBIENT, GameUtils.packRgb(baseRed + (int) (r * c), baseGreen + (int) (g * c), baseBlue + (int) (b * c)));
		} else {
			leftMaterial.setColor(Material.AMBIENT, GameUtils.packRgb(baseRed, baseGreen, baseBlue));
		}
		if (rightPulse > 70) {
			float c = (rightPulse - 70) / 70f;
			if (c > 1)
				c = 1;
			rightMaterial.setColor(Material.AMBIENT, GameUtils.packRgb(baseRed + (int) (r * c), baseGreen + (int) (g * c), baseBlue + (int) (b * c)));
		} else {
			rightMaterial.setColor(Material.AMBIENT, GameUtils.packRgb(baseRed, baseGreen, baseBlue));
		}
		if (topPulse > 210) {
			float c = (topPulse - 210) / 80f;
			if (c > 1)
				c = 1;
			topMaterial.setColor(Material.AMBIENT, GameUtils.packRgb(baseRed + (int) (r * c), baseGreen + (int) (g * c), baseBlue + (int) (b * c)));
		} else {
			topMaterial.setColor(Material.AMBIENT, GameUtils.packRgb(baseRed, baseGreen, baseBlue));
		}
		leftPulse = 0;
		rightPulse = 0;
		topPulse = 0;
	}
	
	public static void setBaseColor(int r, int g, int b) {
		// Equal channels (any grey) are replaced by 0x10 each, which the formula below turns into
		// 25.
		if (r == g && r == b) {
			r = 0x10;
			g = 0x10;
			b = 0x10;
		}
		// Moves each channel 1/28 of the way toward 255 with integer division; e.g. the
		// constructor's (0, 255, 0) becomes (10, 255, 10).
		baseRed = 255 - ((255 - r) * 27 / 28);
		baseGreen = 255 - ((255 - g) * 27 / 28);
		baseBlue = 255 - ((255 - b) * 27 / 28);
		bottomMaterial.setColor(Material.AMBIENT, GameUtils.packRgb(baseRed >> 3, baseGreen >> 3, baseBlue >> 3));
		// Refreshes the three side materials, which also clears any pending pulse values.
		applyPulse();
	}
	
	public static void showBottom() {
		instance.addChild(borderBottom);
	}
	
	public static void hideBottom() {
		instance.removeChild(borderBottom);
	}
	
}
