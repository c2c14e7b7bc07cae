/*
 * Switches the menu into loading mode: it fills the list with each entry of the game's notes, sets
 * the CARICA state at step 0, relabels the next button and status label, and unchecks the load
 * button.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import mm.adventuro.Messages;
import mm.adventuro.enums.StatoMenu;

class LoadGameListener extends ClickListener
{
	final MenuScreen owner;
	private final Button button;

	LoadGameListener(MenuScreen owner, Button loadButton)
	{
		this.owner = owner;
		button = loadButton;
	}

	@Override
	public void clicked(InputEvent event, float x, float y)
	{
		owner.context.getUiRenderer().playSound("audio/click.mp3");
		owner.list.clearItems();
		Array<String> items = new Array<>();
		for (String saves : owner.game.getNotes())
			items.add(saves);
		owner.list.setItems(items);
		owner.state = StatoMenu.CARICA;
		owner.step = 0;
		owner.nextButton.setText(Messages.getMessage("MenuScreen.10"));
		owner.statusLabel.setText(Messages.getMessage("MenuScreen.11"));
		// From here input goes only to the create stage, so the menu stage's widgets stop
		// receiving clicks until input is handed back.
		Gdx.input.setInputProcessor(owner.createStage);
		button.setChecked(false);
	}
}
