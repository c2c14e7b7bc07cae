/*
 * Plays the click sound and recentres the MappaScreen camera through centerCamera when clicked.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class CenterCameraClickListener extends ClickListener {
	CenterCameraClickListener(MappaScreen screen) { this.outer = screen; }
	@Override
	public void clicked(InputEvent event, float x, float y) { outer.context.getUiRenderer().playSound("audio/click.mp3"); outer.centerCamera(); }
	final MappaScreen outer;
}
