/*
 * Handles the player name typed after a new game click: cancelling returns to the menu, and a
 * non-empty name goes to saveAs, followed by a success or failure message.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.Input.TextInputListener;

import mm.adventuro.Messages;

class PlayerNameListener implements TextInputListener
{
	final NewGameListener listener;

	PlayerNameListener(NewGameListener newGameListener) {	listener = newGameListener;	}

	@Override
	public void canceled()
	{
		listener.owner.returnToMenu();
		listener.owner.continueButton.setChecked(false);
	}

	@Override
	public void input(String text)
	{
		// Empty input returns early, after unchecking the continue button.
		if (text == null || text.length() == 0)
		{
			listener.owner.continueButton.setChecked(false);
			return;
		}
		if (listener.owner.game.saveAs(text))
		{
			// Remembered so the next new game prompt is prefilled with this name.
			listener.owner.lastInput = text;
			listener.owner.showMessage(Messages.getMessage("MenuScreen.14"), Messages.getMessage("MenuScreen.15"), 
					listener.owner.menuStage);
		}
		else
		{
			listener.owner.showMessage(Messages.getMessage("MenuScreen.16"), Messages.getMessage("MenuScreen.17"), 
					listener.owner.menuStage);
		}
		// The continue button is unchecked on every path through input.
		listener.owner.continueButton.setChecked(false);
	}
}
