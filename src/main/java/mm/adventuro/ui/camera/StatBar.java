/*
 * scene2d actor that draws a horizontal bar for a current/max value, with the numeric label
 * centred on it. The fill is drawn with its own ShapeRenderer between an end and a restart of the
 * stage batch, and the background texture and text are drawn after it.
 */
package mm.adventuro.ui.camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.scenes.scene2d.Actor;

import mm.adventuro.utils.AdventuroUtils;

public class StatBar extends Actor {

	private BitmapFont font;
	private Color fillColor;
	private ShapeRenderer renderer;
	private TextureRegion background;
	private int current, max;
	private GlyphLayout layout;
	/**
	 * Holds half the label's width. It is refreshed in both setters, so the label stays centred
	 * only when values change through setCurrent and setMax.
	 */
	private float textWidth;
	
	public StatBar(BitmapFont font, Color fillColor, TextureRegion background, GlyphLayout layout) {
		this.font = font;
		this.fillColor = fillColor;
		this.background = background;
		this.layout = layout;
		renderer = new ShapeRenderer();
		renderer.setAutoShapeType(true);
	}

	private String buildLabel() {
		return new StringBuilder()
				.append(current)
				.append("/")
				.append(max)
				.toString();
	}
	
	public void setCurrent(int current) {
		this.current = current;
		textWidth = AdventuroUtils.measureTextWidth(buildLabel(), layout, font) / 2.0f;
	}
	
	public void setMax(int max) {
		this.max = max;
		textWidth = AdventuroUtils.measureTextWidth(buildLabel(), layout, font) / 2.0f;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		// The ShapeRenderer cannot draw while the batch is active, so the batch is ended here and
		// started again before the texture and text.
		batch.end();
		
		renderer.setProjectionMatrix(batch.getProjectionMatrix());
		renderer.begin();
		renderer.set(ShapeType.Filled);
		renderer.setColor(fillColor);
		// Caps the fill at full when current exceeds max. For example, 30/120 gives w = 0.25, so
		// the fill covers 25% of the 88% inner width, starting 6% in from the left.
		float w = current > max ? 1f : (float)current/(float)max;
		renderer.rect((int)(getX() + getWidth() * 0.06), (int)(getY() + getHeight() * 0.38f), (int)(w * getWidth() * 0.88), (int)(getHeight() * 0.34f));
		renderer.end();
		
		batch.begin();
		// Drawn after the fill, so the texture lies on top of it.
		batch.draw(background, getX(), getY(), getWidth(), getHeight());
		
		// Saves the shared font's colour and restores it after drawing the navy label, so other
		// users of the font are not left drawing in navy.
		Color color = new Color(font.getColor());
		font.setColor(Color.NAVY);
		font.draw(batch, buildLabel(), getX() + getWidth() / 2.0f - textWidth, getY() + getHeight() * 0.63f);
		font.setColor(color);
	}

}
