/*
 * Opens a screen carrying the active quest id, playing the click sound first. Nothing happens
 * while getActiveQuestId returns null.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class LanguageClickListener extends ClickListener {
	LanguageClickListener(MappaScreen screen) { this.outer = screen; }
	@Override
	public void clicked(InputEvent event, float x, float y) { if (outer.game.getActiveQuestId() != null) { outer.context.getUiRenderer().playSound("audio/click.mp3"); outer.context.showScreenWithText(outer, outer.game.getActiveQuestId()); } }
	final MappaScreen outer;
}
