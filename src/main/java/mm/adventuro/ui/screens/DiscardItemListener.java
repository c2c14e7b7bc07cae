/*
 * Asks for confirmation before discarding the item selected in the party screen's item list; a
 * DiscardItemCallback receives the answer.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;
import mm.adventuro.entities.Oggetto;

class DiscardItemListener extends ClickListener {
    final PartyScreen partyScreen;
    DiscardItemListener(PartyScreen partyScreen) { this.partyScreen = partyScreen; }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // With no selection the click is ignored, without even the sound.
        if (partyScreen.itemList.getSelected() != null) {
            partyScreen.context.getUiRenderer().playSound("audio/click.mp3");
            // The question is a message text, then the selected item's name and a question mark.
            partyScreen.showMessageWithOption(
                Messages.getMessage("PartyScreen.30"),
                Messages.getMessage("PartyScreen.31")
                + partyScreen.itemList.getSelected().getNome() + "?",
                partyScreen.mainStage,
                new DiscardItemCallback(this),
                Messages.getMessage("PartyScreen.33"));
        }
    }
}
