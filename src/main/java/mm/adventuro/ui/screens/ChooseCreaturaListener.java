/*
 * Opens a dialog, styled by the party screen, with one button for each creature from
 * game.getCreatures() plus one extra button, and shows it on the party screen's main stage. Each
 * button carries a Long index that CreaturaChoiceDialog.result matches by counting through the
 * same creature list.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;
import mm.adventuro.entities.Creatura;
import mm.adventuro.utils.AdventuroUtils;

class ChooseCreaturaListener extends ClickListener {
    final PartyScreen partyScreen;
    ChooseCreaturaListener(PartyScreen partyScreen) {this.partyScreen = partyScreen;}

    @Override
    public void clicked(InputEvent event, float x, float y) {
        partyScreen.context.getUiRenderer().playSound("audio/click.mp3");
        Dialog dialog = partyScreen.styleDialog(
            new CreaturaChoiceDialog(this, Messages.getMessage("PartyScreen.24"), partyScreen.skin));
        dialog.text(Messages.getMessage("PartyScreen.25"));
        // Creature buttons carry 1 to n in list order and the extra button gets n + 1, so with
        // three creatures the extra one carries 4 and matches no creature.
        long count = 1;
        for (Creatura creatura : partyScreen.game.getCreatures()) {
            dialog.button(AdventuroUtils.truncate(creatura.getNome(), 4), count++);
        }
        dialog.button(Messages.getMessage("PartyScreen.26"), count);
        dialog.show(partyScreen.mainStage);
    }
}
