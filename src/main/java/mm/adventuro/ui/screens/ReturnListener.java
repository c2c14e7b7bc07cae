/*
 * Plays the click sound and asks the screen controller to show the party screen again, with null
 * as the text argument.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class ReturnListener extends ClickListener {
    final PartyScreen partyScreen;
    ReturnListener(PartyScreen partyScreen) { this.partyScreen = partyScreen; }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        partyScreen.context.getUiRenderer().playSound("audio/click.mp3");
        partyScreen.context.showScreenWithText(partyScreen, null);
    }
}
