/*
 * Click handler for the back button: it plays the click sound, then asks the screen controller to
 * switch to the map.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class BackClickListener extends ClickListener {
	final DialogScreen outer;

	BackClickListener(DialogScreen outer) {
		this.outer = outer;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		outer.context.getUiRenderer().playSound("audio/click.mp3");
		outer.context.showMap();
	}
}
