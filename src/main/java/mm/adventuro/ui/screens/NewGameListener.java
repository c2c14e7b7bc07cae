/*
 * Asks for a player name in a text input on the menu stage, prefilled with the last accepted input
 * or, when there is none yet, the game's player name; PlayerNameListener handles the answer.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;

class NewGameListener extends ClickListener
{
	final MenuScreen owner;

	NewGameListener(MenuScreen owner)
	{
		this.owner = owner;
	}

	@Override
	public void clicked(InputEvent event, float x, float y)
	{
		owner.context.getUiRenderer().playSound("audio/click.mp3");
		owner.showTextInput(Messages.getMessage("MenuScreen.12"), Messages.getMessage("MenuScreen.18"),
				owner.lastInput == null ? owner.game.getPlayerName() : owner.lastInput, owner.menuStage,
				new PlayerNameListener(this));
	}
}
