/*
 * Plays the click sound, advances the game turn and only then asks the context to show the
 * GameOverScreen.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class ReturnToMenuClickListener extends ClickListener {
	ReturnToMenuClickListener(GameOverScreen screen) { this.outer = screen; }
	@Override
	public void clicked(InputEvent event, float x, float y) { outer.context.getUiRenderer().playSound("audio/click.mp3"); outer.game.advanceTurn(); outer.context.showScreen(outer); }
	final GameOverScreen outer;
}
