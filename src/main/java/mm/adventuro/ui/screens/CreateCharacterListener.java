/*
 * Maps the selected list entry to a class, asks the controller to show a creature of that class
 * with no creature given, then unchecks the owner's back button.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.enums.ClasseType;

class CreateCharacterListener extends ClickListener
{
	final MenuScreen owner;

	CreateCharacterListener(MenuScreen owner)
	{
		this.owner = owner;
	}

	@Override
	public void clicked(InputEvent event, float x, float y)
	{
		owner.context.getUiRenderer().playSound("audio/click.mp3");
		ClasseType type = owner.findClasseByName(owner.list.getSelected());
		owner.context.showCreaturaOfClass(owner, null, type);
		owner.backButton.setChecked(false);
	}
}
