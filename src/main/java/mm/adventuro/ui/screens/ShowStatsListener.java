/*
 * Enters projecting mode on the PartyScreen on every click, undoing HideStatsListener.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class ShowStatsListener extends ClickListener {
    final PartyScreen screen;

    ShowStatsListener(PartyScreen partyScreen) { this.screen = partyScreen; }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.context.getUiRenderer().playSound("audio/click.mp3");
        screen.projecting = true;
        // Runs after the flag change so the rebuilt actors see projecting as true.
        screen.refreshActors();
    }
}
