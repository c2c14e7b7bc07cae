/*
 * Click handler that leaves the mission detail view: it plays the click sound, clears the detail
 * flag and rebuilds the panels to show the list again.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class CloseDetailClickListener extends ClickListener {
	final DialogScreen outer;

	CloseDetailClickListener(DialogScreen outer) {
		this.outer = outer;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		outer.context.getUiRenderer().playSound("audio/click.mp3");
		outer.showingDetail = false; 
		outer.refreshPanels();
	}
}
