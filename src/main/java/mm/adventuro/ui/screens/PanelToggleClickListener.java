/*
 * On click, plays the click sound and calls changeMovePage(true) on the combat screen; the
 * listener keeps no state besides the screen reference.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** Changes the move page. */
class PanelToggleClickListener extends ClickListener {
	final Combat3dScreen outer;

	PanelToggleClickListener(Combat3dScreen screen) {
		this.outer = screen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		this.outer.context.getUiRenderer().playSound("audio/click.mp3");
		this.outer.changeMovePage(true);
	}
}
