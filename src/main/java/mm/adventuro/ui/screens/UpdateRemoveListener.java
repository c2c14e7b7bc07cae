/*
 * Click handler that only asks the PartyScreen to update its remove button, with no click sound
 * and no projecting check.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class UpdateRemoveListener extends ClickListener {
    final PartyScreen screen;

    UpdateRemoveListener(PartyScreen partyScreen) { this.screen = partyScreen; }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.updateRemoveButton();
    }
}
