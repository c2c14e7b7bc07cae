/*
 * Holds a 3D model instance with its label and tint, plus a screen origin, an alpha and a font
 * that can be changed for drawing the label. The font stays null until setFont is called, and
 * alpha is 0 until setAlpha.
 */
package mm.adventuro.ui.camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

public class ModelTextInfo
{
	private ModelInstance model;
	private String label;
	private Color tint;
	private BitmapFont font=null;
	
	private float alpha;
	private float originX, originY;
	
	public ModelTextInfo(ModelInstance model, String label, Color tint,
			float originX, float originY)
	{
		this.model = model;
		this.label = label;
		this.tint = tint;
		this.originX = originX;
		this.originY = originY;
	}
	
	public BitmapFont getFont()
	{
		return font;
	}
	
	public void setOriginX(float originX)
	{
		this.originX = originX;
	}
	
	public void setFont(BitmapFont font)
	{
		this.font = font;
	}
	
	public ModelInstance getModel()
	{
		return model;
	}
	
	public void setAlpha(float a)
	{
		alpha = a;
	}
	
	public String getLabel()
	{
		return label;
	}
	public void setOriginY(float originY)
	{
		this.originY = originY;
	}
	
	public Color getTint()
	{
		return tint;	
	}
	public float getOriginX()
	{
		return originX;
	}
	
	public float getAlpha()
	{
		return alpha;
	}
	public float getOriginY()
	{
		return originY;
	}
}
