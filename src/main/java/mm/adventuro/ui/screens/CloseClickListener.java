package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Shows the previous move page after playing the click sound.
 */
class CloseClickListener extends ClickListener
{
	final Combat3dScreen screen;

	CloseClickListener(Combat3dScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y)
	{
		screen.context.getUiRenderer().playSound("audio/click.mp3");
		screen.changeMovePage(false);
	}
}
