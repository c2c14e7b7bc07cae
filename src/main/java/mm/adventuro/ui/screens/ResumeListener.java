/*
 * On click plays the click sound, asks the controller to clear the current screen, and unchecks
 * the continue button passed in so it does not stay pressed.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class ResumeListener extends ClickListener
{
	final MenuScreen owner;
	private final Button button;

	ResumeListener(MenuScreen owner, Button continueButton)
	{
		this.owner = owner;
		button = continueButton;
	}

	@Override
	public void clicked(InputEvent event, float x, float y)
	{
		owner.context.getUiRenderer().playSound("audio/click.mp3");
		owner.context.clearScreen();
		button.setChecked(false);
	}
}
