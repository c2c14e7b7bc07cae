/*
 * Handles a click on one option label of DialogoScreen by playing a click sound, then either
 * running the option at once through chooseOption or first showing a prompt whose callback runs
 * it. Travel options (CAMBIO_MAPPA) may get a travel prompt, and inn options (LOCANDA) always get
 * one, which lists party members with their satiety when isFull is false. The listener reads the
 * screen's package-visible context, game and stage fields and keeps the option it was built for.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;
import mm.adventuro.dialogs.Opzione;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.AzioneType;
import mm.adventuro.utils.AdventuroUtils;

class OptionClickListener extends ClickListener {
    final DialogoScreen parent;
    OptionClickListener(DialogoScreen DialogoScreen,Opzione option2) {
        parent = DialogoScreen;
        option = option2;
    }

    /**
     * Option bound to this label when refreshOptions built it; every branch acts on it rather than
     * on the click event.
     */
    private final Opzione option;
    @Override
    public void clicked(InputEvent event, float x, float y) {
        parent.context.getUiRenderer().playSound("audio/click.mp3");
        // Travel asks for confirmation only when needsConfirmation holds for the current area's time.
        if (option.getNext() != null && option.getNext().getTipo() == AzioneType.CAMBIO_MAPPA &&
                parent.game.needsConfirmation(parent.game.getCurrentArea().getTempo(), parent.game.getCurrentArea())) {
            parent.showMessageWithOption(Messages.getMessage("DialogoScreen.14"), Messages.getMessage("DialogoScreen.15"),parent.stage,
                    new TravelConfirmCallback(this, option), Messages.getMessage("DialogoScreen.16"));
        }
        else {
            // Reached only when no travel prompt was shown, so a LOCANDA option is never passed
            // straight to chooseOption here.
            if (option.getNext() != null && option.getNext().getTipo() == AzioneType.LOCANDA)
            {
                if (!parent.game.isFull())
                {
                    String members = "";
                    /* list the members of the party with their satiety, so the user can assess each member
                     * status before going on */
                    Creatura[] creatures = parent.game.getParty().get();
                    for(Creatura creatura : creatures)
                    {
                        // Each member adds one line holding its name and its satiety formatted by
                        // percentString.
                        members += "\n" + creatura.getNome() + " ("+ AdventuroUtils.percentString((float) creatura.getSazio())+")";
                    }
                    // The inn cost comes from getCount on the inn id, the same figure
                    // refreshOptions shows beside the option.
                    parent.showMessageWithOption(Messages.getMessage("DialogoScreen.21"), Messages.getMessage("DialogoScreen.22")+" "+parent.game.getCount(option.getNext().getLocandaID())+" "+Messages.getMessage("DialogoScreen.23")+members,parent.stage,
                            new OptionSelectHandler(this, option), Messages.getMessage("DialogoScreen.16"));
                    return;
                }
                else
                {
                    // When isLoaded() holds (every member sated), a different message is shown and a
                    // different callback is used.
                    parent.showMessageWithOption(Messages.getMessage("DialogoScreen.21"), Messages.getMessage("DialogoScreen.20"),parent.stage,
                            new InnConfirmCallback(this, option), Messages.getMessage("DialogoScreen.16"));
                }
            }
            else parent.chooseOption(option);
        }
    }
}
