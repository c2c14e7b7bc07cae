/*
 * Leaves projecting mode on the PartyScreen on every click, undoing ShowStatsListener.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class HideStatsListener extends ClickListener {
    final PartyScreen screen;

    HideStatsListener(PartyScreen partyScreen) { this.screen = partyScreen; }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.context.getUiRenderer().playSound("audio/click.mp3");
        screen.projecting = false;
        // Runs after the flag change so the rebuilt actors see projecting as false.
        screen.refreshActors();
    }
}
