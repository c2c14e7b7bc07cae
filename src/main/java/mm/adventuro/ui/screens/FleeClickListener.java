/*
 * On click, plays the click sound and opens an option message on the combat stage. The
 * FleeCallback made here holds this listener and reaches the screen through outer.outer when
 * accepted.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;

/** Confirms and runs the flee command. */
class FleeClickListener extends ClickListener {
	final Combat3dScreen outer;

	FleeClickListener(Combat3dScreen screen) {
		this.outer = screen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		this.outer.context.getUiRenderer().playSound("audio/click.mp3");
		this.outer.showMessageWithOption(Messages.getMessage("Combat3dScreen.137"),
				Messages.getMessage("Combat3dScreen.138"), this.outer.stage, new FleeCallback(this),
				Messages.getMessage("Combat3dScreen.140"));
	}
}
