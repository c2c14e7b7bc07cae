/*
 * Lets the cancel button return to the menu in every state except CREA steps 1 and 2.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.enums.StatoMenu;

class CancelListener extends ClickListener
{
	final MenuScreen owner;
	private final Button button;

	CancelListener(MenuScreen owner, Button cancelButton)
	{
		this.owner = owner;
		button = cancelButton;
	}

	@Override
	public void clicked(InputEvent event, float x, float y)
	{
		owner.context.getUiRenderer().playSound("audio/click.mp3");
		// Reduces to: not CREA, or CREA at any step other than 1 or 2; at CREA step 2 the click
		// only plays the sound and the button stays checked.
		if (owner.state != StatoMenu.CREA
				|| (owner.state == StatoMenu.CREA && owner.step != 1 && owner.step != 2))
		{
			owner.returnToMenu();
			button.setChecked(false);
		}
	}
}
