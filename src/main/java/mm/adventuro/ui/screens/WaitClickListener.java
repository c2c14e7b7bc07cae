/*
 * Handles the wait button on MappaScreen by playing a click sound and opening a text prompt.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;
import mm.adventuro.ui.enums.ScreenType;

/**
 * The prompt is pre-filled with "1" and shown on uiStage. Its DayInputListener holds this
 * listener, and through it the owner screen.
 */
class WaitClickListener extends ClickListener {
	WaitClickListener(MappaScreen screen) { this.owner = screen; }
	/**
	 * Shows the ATTENDERE topic before opening the prompt; DayInputListener receives the entered
	 * text.
	 */
	@Override
	public void clicked(InputEvent event, float x, float y) { owner.context.getUiRenderer().playSound("audio/click.mp3"); owner.uiState.showTopic(ScreenType.ATTENDERE); owner.showTextInput(Messages.getMessage("MappaScreen.57"), Messages.getMessage("MappaScreen.67"), "1", owner.uiStage, new DayInputListener(this)); }
	final MappaScreen owner;
}
