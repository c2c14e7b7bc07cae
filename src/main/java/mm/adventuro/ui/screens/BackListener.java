/*
 * Handles a click on a back control of the config screen: it plays the click sound, then asks the
 * shared context to show the owning screen.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class BackListener extends ClickListener {
	/**
	 * The config screen whose context this listener uses.
	 */
	final ConfigScreen owner;

	BackListener(ConfigScreen configScreen) {
		owner = configScreen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		owner.context.getUiRenderer().playSound("audio/click.mp3");
		owner.context.showScreen(owner);
	}
}
