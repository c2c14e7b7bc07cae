/*
 * Handles a back click by playing the click sound, asking the screen controller to show combat,
 * and unchecking the stored button so it does not stay pressed.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class BackListener2 extends ClickListener
{
	final MenuScreen owner;
	private final Button button;

	BackListener2(MenuScreen owner, Button backButton2)
	{
		this.owner = owner;
		button = backButton2;
	}

	@Override
	public void clicked(InputEvent event, float x, float y)
	{
		owner.context.getUiRenderer().playSound("audio/click.mp3");
		owner.context.showCombat();
		button.setChecked(false);
	}
}
