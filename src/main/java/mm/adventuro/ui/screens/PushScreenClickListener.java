/*
 * Plays the click sound, then asks the context to push the MappaScreen through pushScreen.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class PushScreenClickListener extends ClickListener {
	PushScreenClickListener(MappaScreen screen) { this.outer = screen; }
	@Override
	public void clicked(InputEvent event, float x, float y) { outer.context.getUiRenderer().playSound("audio/click.mp3"); outer.context.pushScreen(outer); }
	final MappaScreen outer;
}
