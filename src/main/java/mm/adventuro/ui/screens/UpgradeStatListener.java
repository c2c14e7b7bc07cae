/*
 * Opens the stat choice dialog for one creature. It builds a StatChoiceDialog with this listener,
 * so the dialog can reach the screen, then styles it, adds a prompt and five buttons, shows it on
 * mainStage and sets the UPGRADE_MOSSA topic.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;
import mm.adventuro.entities.Creatura;
import mm.adventuro.ui.enums.ScreenType;

class UpgradeStatListener extends ClickListener {
    final PartyScreen screen;
    private final Creatura creature;

    UpgradeStatListener(PartyScreen partyScreen, Creatura creatura) {
        this.screen = partyScreen;
        creature = creatura;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.context.getUiRenderer().playSound("audio/click.mp3");
        Dialog dialog = screen.styleDialog(new StatChoiceDialog(this, Messages.getMessage("PartyScreen.53"), screen.skin, creature));
        dialog.text(Messages.getMessage("PartyScreen.54"));
        // Values 1 to 4 must stay in step with the checks in StatChoiceDialog.result. Value 5 has
        // no match there, so that button closes the dialog without an upgrade.
        dialog.button(Messages.getMessage("PartyScreen.55"), Long.valueOf(1));
        dialog.button(Messages.getMessage("PartyScreen.56"), Long.valueOf(2));
        dialog.button(Messages.getMessage("PartyScreen.57"), Long.valueOf(3));
        dialog.button(Messages.getMessage("PartyScreen.58"), Long.valueOf(4));
        dialog.button(Messages.getMessage("PartyScreen.59"), Long.valueOf(5));
        dialog.show(screen.mainStage);
        screen.uiState.showTopic(ScreenType.UPGRADE_MOSSA);
    }
}
