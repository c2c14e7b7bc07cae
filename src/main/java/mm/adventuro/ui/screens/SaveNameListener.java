/*
 * Cancel, or input shorter than two characters such as one letter, returns to the menu; longer
 * text goes with the stored save name to the owner's confirm dialog.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.Input.TextInputListener;

class SaveNameListener implements TextInputListener
{
	final MenuScreen owner;
	private final String name;

	SaveNameListener(MenuScreen owner, String saveName)
	{
		this.owner = owner;
		name = saveName;
	}

	@Override
	public void canceled()
	{
		owner.returnToMenu();
	}

	@Override
	public void input(String text)
	{
		if (text == null || text.length() < 2)
			owner.returnToMenu();
		else
			owner.showConfirmDialog(name, text);
	}
}
