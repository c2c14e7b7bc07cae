/*
 * Dialog that keeps a name and surname and, once answered, forwards them with a sex to the owner's
 * class picker.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import mm.adventuro.enums.SessoType;

class GenderDialog extends Dialog
{
	final MenuScreen owner;
	private final String name;
	private final String surname;

	GenderDialog(MenuScreen owner, String title, Skin skin, String name, String surname)
	{
		super(title, skin);
		this.owner = owner;
		this.name = name;
		this.surname = surname;
	}

	@Override
	protected void result(Object object)
	{
		// A result equal to Long 1 selects M and Long 2 selects F; no other result opens the class
		// picker.
		if (object.equals(Long.valueOf(1L)))
		{
			owner.showClassPicker(name, surname, SessoType.M);
		}
		else if (object.equals(Long.valueOf(2L)))
		{
			owner.showClassPicker(name, surname, SessoType.F);
		}
	}
}
