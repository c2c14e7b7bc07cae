/*
 * Click handler for the next-round button on the combat screen. In manual mode it discards the
 * group at the head of the message queue together with its creatures' arrow markers. It then
 * switches automatic rounds off, requests the next-round tutorial topic and sets the two buttons'
 * checked states. Manual round passing is also forced on in the config, and a prompt dialog
 * appears only on the click that changes it from off to on.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;
import mm.adventuro.entities.Creatura;
import mm.adventuro.ui.camera.CreatureGroup;
import mm.adventuro.ui.enums.ScreenType;

class NextRoundListener extends ClickListener {
    final Combat3dScreen screen;

    NextRoundListener(Combat3dScreen combat3dScreen) {
        screen = combat3dScreen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.context.getUiRenderer().playSound("audio/click.mp3");

        // se non in automatico e c'è un gruppo in coda, lo elimino
        if (!screen.autoRound && screen.messages.size() > 0) {
            // Markers are removed for every creature of the group before the group leaves the
            // queue, so none of its markers outlive it.
            CreatureGroup message = screen.messages.get(0);
            if (message.getCreatures() != null) {
                Creatura[] creatures = message.getCreatures();
                for (Creatura c : creatures) {
                    screen.removeArrowMarker(c);
                }
            }
            screen.messages.remove(0);
        }
        // disabilito l'autoattack
        screen.autoRound = false;
        screen.uiState.showTopic(ScreenType.PROSSIMO_ROUND);
        screen.autoRoundButton.setChecked(false);
        // The auto-round and next-round buttons are set to opposite states, matching the mode just
        // chosen.
        screen.nextRoundButton.setChecked(true);
        // se il dialog continuare il combattimento lo devo far vedere e poi il
        // combat3d
        boolean combatRoundPassManual = screen.context.getConfig().isCombatRoundPassManual();
        screen.context.getConfig().setCombatRoundPassManual(true);
        if (!combatRoundPassManual) {
            screen.showDialog(Messages.getMessage("Combat3dScreen.PRMT"),
                    Messages.getMessage("Combat3dScreen.PRMM"));
        }
    }
}
