/*
 * When clicked, switches a combat screen to automatic round passing, and shows a warning only if
 * the config still had manual round passing set.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;

class RoundPassManualListener extends ClickListener
{
	final Combat3dScreen screen;

	RoundPassManualListener(Combat3dScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y)
	{
		screen.context.getUiRenderer().playSound("audio/click.mp3");
		screen.autoRound = true;
		screen.autoRoundButton.setChecked(true);
		screen.nextRoundButton.setChecked(false);
		// Read before the flag is cleared on the next line; swapping the two lines would suppress
		// the warning every time.
		boolean _ShowWarningMessage = screen.context.getConfig().isCombatRoundPassManual();
		screen.context.getConfig().setCombatRoundPassManual(false);

		if(_ShowWarningMessage)
			screen.showDialog(Messages.getMessage("Combat3dScreen.PRMT"), Messages.getMessage("Combat3dScreen.PRMA"));
	}
}
