/*
 * Confirm handler for the CampoScreen. It gathers the creatures left unchecked, asks the game to
 * make camp with their ids, and answers each outcome of the CampoResult with its own message and
 * follow-up callback. Only the four esito values tested here produce feedback; any other outcome
 * leaves the screen as it was after the click sound.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mm.adventuro.Messages;
import mm.adventuro.api.results.CampoResult;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.CampoEsitoType;

class CampoConfirmListener extends ClickListener {
    final CampoScreen screen;

    CampoConfirmListener(CampoScreen campoScreen) { this.screen = campoScreen; }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.context.getUiRenderer().playSound("audio/click.mp3");
        // ids of the creatures whose box is not checked
        List<String> campoIds = new ArrayList();
        // Every box must carry a Creatura as its user object for the cast below to work.
        Iterator it = screen.checkBoxes.iterator();
        while (it.hasNext()) {
            CheckBox checkBox = (CheckBox) it.next();
            if (!checkBox.isChecked()) {
                campoIds.add(((Creatura) checkBox.getUserObject()).getId());
            }
        }
        CampoResult result = screen.game.makeCamp(campoIds);
        if (result.getEsito() == CampoEsitoType.OK) {
            // The message with its DismissListener is shown first, then the mission results on the
            // same stage.
            screen.showMessageWithHandler(Messages.getMessage("CampoScreen.6"), Messages.getMessage("CampoScreen.7"), screen.stage, new DismissListener(this));
            screen.showMissionResults(result, screen.stage);
        } else if (result.getEsito() == CampoEsitoType.NON_ABBASTANZA_RAZIONI) {
            screen.showMessage(Messages.getMessage("CampoScreen.8"), Messages.getMessage("CampoScreen.9"), screen.stage);
        } else if (result.getEsito() == CampoEsitoType.TROPPO_PRESTO) {
            screen.showMessageWithHandler(Messages.getMessage("CampoScreen.10"), Messages.getMessage("CampoScreen.11"), screen.stage, new ActivateCallback(this));
        } else if (result.getEsito() == CampoEsitoType.INCONTRO) {
            // An alert splits the encounter into two paths. Named alerts get a two-button prompt;
            // otherwise a single message with UnlockCallback is shown.
            boolean boss = screen.game.hasPartyAlert();
            if (boss) {
                String[] cmdrs = screen.game.getPartyAlertNames();
                // Joins the names with ", ", so ["A", "B"] becomes "A, B". The result is placed
                // between messages CampoScreen.2 and CampoScreen.3 and wrapped by wrapText.
                String msg2 = "";
                int i = 0;
                int length = cmdrs.length;
                while (i < length) {
                    String commanderName = cmdrs[i];
                    msg2 = new StringBuilder(String.valueOf(msg2)).append(msg2.length() > 0 ? ", " : "").append(commanderName).toString();
                    i++;
                }
                // Passes StatusCheckCallback and, with label CampoScreen.15, ReleaseCallback to
                // showMessageWithButtons.
                screen.showMessageWithButtons(Messages.getMessage("CampoScreen.1"), screen.wrapText(new StringBuilder(String.valueOf(Messages.getMessage("CampoScreen.2"))).append(msg2).append(Messages.getMessage("CampoScreen.3")).toString()), screen.stage, new StatusCheckCallback(this), Messages.getMessage("CampoScreen.15"), new ReleaseCallback(this));
            } else {
                screen.showMessageWithHandler(Messages.getMessage("CampoScreen.12"), Messages.getMessage("CampoScreen.13"), screen.stage, new UnlockCallback(this));
            }
        }
    }
}
