/*
 * Shows details of the move currently selected in a list widget held from construction, in a
 * message on the PartyScreen's mainStage.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.utils.AdventuroUtils;

class MoveInfoListener extends ClickListener {
    final PartyScreen screen;
    private final List lstMosse;

    MoveInfoListener(PartyScreen partyScreen, List list) {
        this.screen = partyScreen;
        lstMosse = list;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.context.getUiRenderer().playSound("audio/click.mp3");
        // The title is the move's getNome. The body comes from AdventuroUtils.describeMove, given
        // the five labels PartyScreen.90 to PartyScreen.94 plus the value, effect, creature-state
        // and style name tables from AdventuroGame.
        screen.showMessage(((Mossa) lstMosse.getSelected()).getNome(), AdventuroUtils.describeMove((Mossa) lstMosse.getSelected(), new String[]{Messages.getMessage("PartyScreen.90"), Messages.getMessage("PartyScreen.91"), Messages.getMessage("PartyScreen.92"), Messages.getMessage("PartyScreen.93"), Messages.getMessage("PartyScreen.94")}, AdventuroGame.valueNames, AdventuroGame.effectNames, AdventuroGame.creatureStateNames, AdventuroGame.styleNames), screen.mainStage);
    }
}
