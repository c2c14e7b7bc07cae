/*
 * Plays the click sound, then asks the context to remove the MappaScreen through removeScreen.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class RemoveScreenClickListener extends ClickListener {
	RemoveScreenClickListener(MappaScreen screen) { this.outer = screen; }
	@Override
	public void clicked(InputEvent event, float x, float y) { outer.context.getUiRenderer().playSound("audio/click.mp3"); outer.context.removeScreen(outer); }
	final MappaScreen outer;
}
