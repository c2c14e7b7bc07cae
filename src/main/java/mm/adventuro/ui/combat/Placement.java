package mm.adventuro.ui.combat;

import com.badlogic.gdx.graphics.g3d.ModelInstance;

import mm.adventuro.ui.views.UiComponent;

/**
 * Where to place a model: its x, y and z position, a rotation angle and a scale. Only the scale
 * can change after construction.
 */
public class Placement implements UiComponent {

	private float x, y, z, angle, scale;
	private ModelInstance model;

	public Placement(float x, float y, float z, float angle, float scale, ModelInstance model) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.angle = angle;
		this.scale = scale;
		
		this.model = model;
	}

	public float getX() {
		return x;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public float getAngle() {
		return angle;
	}

	public float getScale() {
		return scale;
	}

	public ModelInstance getModel() {
		return model;
	}
}
