/*
 * Plays the click sound and calls pauseScreen on the screen controller.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class PartyCloseListener extends ClickListener {
    final PartyScreen partyScreen;
    PartyCloseListener(PartyScreen partyScreen) { this.partyScreen = partyScreen; }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        partyScreen.context.getUiRenderer().playSound("audio/click.mp3");
        partyScreen.context.pauseScreen();
    }
}
