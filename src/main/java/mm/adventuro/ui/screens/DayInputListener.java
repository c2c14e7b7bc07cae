/*
 * Parses the hours typed into a text-input dialog and, when the value is between 1 and 24, asks
 * the game to wait that long. It then refreshes the screen reached through owner.owner and shows a
 * message for the outcome. Non-numeric text is ignored and out-of-range numbers get a warning. An
 * encounter passes an IncontroCallback that marks the turn as pending.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.Input.TextInputListener;

import mm.adventuro.Messages;
import mm.adventuro.api.results.AttesaResult;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.AttesaEsitoType;
import mm.adventuro.world.Orario;

/**
 * Input delle ore di attesa richieste dal giocatore.
 */
class DayInputListener implements TextInputListener {
    final WaitClickListener owner;

    DayInputListener(WaitClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void input(String text) {
        /*
         * Se Ã¨ stato inserito qualcosa...
         */
        if (text != null && text.length() != 0) {
            try {
                // parseInt does not trim, so input such as " 5" or "5h" throws and is silently
                // dropped by the catch below, while "+5" parses as 5.
                Integer hours = Integer.parseInt(text);
                if (hours >= 1 && hours <= 24) {
                    /*
                     * ...richiede al gioco di attendere le ore indicate...
                     */
                    final AttesaResult result = this.owner.owner.game.waitFor(new Orario(0, hours, 0, 0));
                    // Mission results and quest markers are refreshed before the result type is
                    // checked, so they update even when the wait returns an error.
                    this.owner.owner.showMissionResults(result, owner.owner.uiStage);
                    this.owner.owner.updateQuestMarkers();
                    /*
                     * ...e mostra il risultato.
                     */
                    if (result.getResultType() != APIErrorResultType.OK) {
                        this.owner.owner.showMessage(Messages.getMessage("MappaScreen.55"), "" + result.getResultType(), this.owner.owner.uiStage);
                    }
                    else if (result.getEsito() == AttesaEsitoType.OK) {
                        // The singular or plural key is chosen from hours: hours=1 uses
                        // MappaScreen.0 and .64, hours=3 uses .59 and .63, with the number placed
                        // between them.
                        this.owner.owner.showMessage(Messages.getMessage("MappaScreen.57"),
                            Messages.getMessage("MappaScreen.58") + (hours > 1 ? Messages.getMessage("MappaScreen.59") : Messages.getMessage("MappaScreen.0")) + " " + hours + Messages.getMessage("MappaScreen.62") + (hours > 1 ? Messages.getMessage("MappaScreen.63") : Messages.getMessage("MappaScreen.64")),
                            this.owner.owner.uiStage);
                    }
                    else if (result.getEsito() == AttesaEsitoType.INCONTRO) {
                        this.owner.owner.showMessageWithHandler(
                            Messages.getMessage("MappaScreen.65"),
                            Messages.getMessage("MappaScreen.66"),
                            this.owner.owner.uiStage,
                            new IncontroCallback(this));
                    }
                    // Runs for every in-range request whatever the outcome; turnPending is raised
                    // only if the game reports a dialogue after the wait.
                    this.owner.owner.updatePartyButtons();
                    if (this.owner.owner.game.isInDialogue()) {
                        this.owner.owner.turnPending = true;
                    }
                }
                else {
                    this.owner.owner.showMessage(Messages.getMessage("MappaScreen.53"), Messages.getMessage("MappaScreen.54"), this.owner.owner.uiStage);
                }
            }
            catch (NumberFormatException e) {
                // non accade nulla, non Ã¨ stato inserito un numero
            }
        }
    }

    @Override
    public void canceled() {
    }
}
