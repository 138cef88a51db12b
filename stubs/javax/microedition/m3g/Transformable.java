// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * An object with a translation, a scale and an orientation (angle in degrees about an axis).
 * The values are only kept, so that duplicate() can copy them.
 */
public abstract class Transformable extends Object3D {
	private float tx, ty, tz;
	private float sx = 1.0F, sy = 1.0F, sz = 1.0F;
	private float angle, ax, ay, az;

	Transformable() {
	}

	public void setTranslation(float tx, float ty, float tz) {
		this.tx = tx;
		this.ty = ty;
		this.tz = tz;
	}

	/** Adds to the current translation. */
	public void translate(float tx, float ty, float tz) {
		this.tx += tx;
		this.ty += ty;
		this.tz += tz;
	}

	public void setScale(float sx, float sy, float sz) {
		this.sx = sx;
		this.sy = sy;
		this.sz = sz;
	}

	public void setOrientation(float angle, float ax, float ay, float az) {
		// Zero axis with non-zero angle kept; M3G throws.
		this.angle = angle;
		this.ax = ax;
		this.ay = ay;
		this.az = az;
	}

	/** Copies translation, scale and orientation to a copy made by duplicate(). */
	void copyTransform(Transformable to) {
		to.setTranslation(tx, ty, tz);
		to.setScale(sx, sy, sz);
		to.setOrientation(angle, ax, ay, az);
	}
}
