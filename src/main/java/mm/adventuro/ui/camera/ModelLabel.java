/*
 * Pairs a 3D model instance with a text label, a world position and a tint; the fields are set
 * once in the constructor and only read afterwards.
 */
package mm.adventuro.ui.camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Vector3;

public class ModelLabel
{
	private ModelInstance model;
	private String label;
	private Vector3 position;
	private Color tint;
	
	public ModelLabel(ModelInstance model, String label, Vector3 position, Color tint)
	{
		this.model = model;
		this.label = label;
		this.position = position;
		this.tint = tint;
	}
	public ModelInstance getModel()
	{
		return model;
	}
	public String getLabel()
	{
		return label;
	}
	public Vector3 getPosition()
	{
		return position;
	}
	public Color getTint()
	{
		return tint;
	}
}
