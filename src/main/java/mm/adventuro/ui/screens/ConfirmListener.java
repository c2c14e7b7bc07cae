/*
 * Advances the menu's current flow when the next button is clicked: in CREA, step 0 asks for a
 * name and step 3 creates a party, gives its leader a portrait and saves it; in CARICA, it returns
 * to the menu and either opens the selected entry or shows a message naming it. The next button is
 * unchecked at the end on every path.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;
import mm.adventuro.entities.Party;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.StatoMenu;

class ConfirmListener extends ClickListener
{
	final MenuScreen owner;

	ConfirmListener(MenuScreen owner)
	{
		this.owner = owner;
	}

	@Override
	public void clicked(InputEvent event, float x, float y)
	{
		owner.context.getUiRenderer().playSound("audio/click.mp3");

		if (owner.state == StatoMenu.CREA)
		{
			if (owner.step == 0)
				owner.promptName(owner.game.getDescription(owner.list.getSelected()));
			else if (owner.step == 3)
			{
				ClasseType type = owner.findClasseByName(owner.list.getSelected());

				Party party = owner.game.createParty(owner.heroSurname, owner.heroSex, type);
				party.getPc().setPortraitFileName(owner.randomPortraitPath(party.getPc()));
				// A failed save prints its stack trace, resets the menu and shows an error message
				// on the menu stage instead of reopening the screen.
				try
				{
					owner.game.saveGame(party.getPc().getNome(), owner.heroName, party);
					owner.returnToMenu();
					owner.context.showScreen(owner);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					owner.returnToMenu();
					owner.showMessage(Messages.getMessage("MenuScreen.26"), Messages.getMessage("MenuScreen.27"), owner.menuStage);
				}

			}
		}
		else if (owner.state == StatoMenu.CARICA)
		{
			owner.returnToMenu();
			if (owner.game.isEventTriggered(owner.list.getSelected()))
			{
				owner.lastInput = owner.list.getSelected();
				owner.context.showMenu();
				owner.context.showScreen(owner);
			} else
			{
				// The message text closes with a bracket after the selected entry's name.
				owner.showMessage(Messages.getMessage("MenuScreen.28"),
						Messages.getMessage("MenuScreen.29") + owner.list.getSelected() + "]", owner.menuStage);
			}
		}
		owner.nextButton.setChecked(false);
	}
}
