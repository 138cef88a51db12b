/*
 * A Particle is a sprite that moves by a fixed offset each step and can fade out linearly over its
 * lifetime. rewind exactly undoes one step, using the decremented age for the z offset, and
 * removes the particle from GameScene.sprites once age drops below zero.
 */
package src;

import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

/**
 * <p>Title: Particle </p>
 * <p>Description: Particle class.
 * Constructor decides about particle stuff such as whether it fades out,
 * its lifetime and its movement per step.
 * </p>
 */

public final class Particle extends Sprite3D {

	int lifetime;
	int age;

	private boolean fades;
	private float fadeStep;

	private int dx;
	private int dy;
	private int dz;

	private boolean reverseZ = false;

	private static Image2D sparkImage = new Image2D(Image2D.RGBA, GameUtils.loadImage("/res/Spark_bw.png"));

	public Particle(Sprite3D sprite, int life, boolean fades, int dx, int dy, int dz, boolean reverseZ) {
		super(true, sprite.getImage(), sprite.getAppearance());
		this.getAppearance().getCompositingMode().setDepthWriteEnable(false);
		this.fades = fades;
		if(this.fades) {
			// Alpha falls by 1/life per step and reaches 0 at age == life; with life 4 it runs 1,
			// 0.75, 0.5, 0.25, 0.
			this.fadeStep = 1f/life;
		}
		this.lifetime = life;
		this.age = 0;
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
		this.reverseZ = reverseZ;
		updateImage();
		// The first step runs here, so a new particle has already moved once and has age 1.
		step();
	}

	public final void updateImage() {
		// 'Black n White' bonus active
		if(GameScene.flags[30] > 0) {
			this.setImage(sparkImage);
		}
	}

	public final void step() {
		if(fades) {
			float alpha = 1.0f-(age*fadeStep);
			if(alpha >= 0 && alpha <= 1 ) {
				this.setRenderingEnable(true);
				this.setAlphaFactor(alpha);
			} else {
				this.setRenderingEnable(false);
			}
		}
		this.translate( dx, dy, (reverseZ) ? (dz-age) : dz );
		age++;
	}

	public final boolean rewind() {
		age--;
		this.translate( -dx, -dy, (reverseZ) ? (-dz+age) : -dz );
		if(fades) {
			float alpha = 1f-(age*fadeStep);
			if(alpha >= 0 && alpha <= 1 ) {
				this.setRenderingEnable(true);
				this.setAlphaFactor(alpha);
			} else {
				this.setRenderingEnable(false);
			}
		}
		if(age < 0) {
			GameScene.sprites.removeElement(this);
			return true;
		}

		return false;
	}
}
