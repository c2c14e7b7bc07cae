/*
 * On click, plays the click sound through the context's UI renderer and then calls nextTurn on the
 * same context; nothing on the screen itself is changed here.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** Plays the click sound and advances the context. */
class CloseClickListener2 extends ClickListener {
	final CampoScreen outer;

	CloseClickListener2(CampoScreen screen) {
		this.outer = screen;
	}

	@Override
	public void clicked(InputEvent evt, float x, float y) {
		this.outer.context.getUiRenderer().playSound("audio/click.mp3");
		this.outer.context.nextTurn();
	}
}
