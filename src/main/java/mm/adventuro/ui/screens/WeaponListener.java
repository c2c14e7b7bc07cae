/*
 * Toggles a creature's main weapon from the PartyScreen: a held weapon is unequipped, and an empty
 * slot takes the Arma selected in itemList. After either change it refreshes the equip list, lays
 * out the two equip buttons at the stored position, and calls offerMove.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.api.results.EquipResult;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.ui.enums.ScreenType;

class WeaponListener extends ClickListener {
    final PartyScreen screen;
    private final Creatura creature;
    private final Button firstButton;
    private final Button secondButton;
    private final float posX;
    private final float posY;

    WeaponListener(PartyScreen partyScreen, Creatura creatura, Button button, Button button2, float f, float f2) {
        this.screen = partyScreen;
        creature = creatura;
        firstButton = button;
        secondButton = button2;
        posX = f;
        posY = f2;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.context.getUiRenderer().playSound("audio/click.mp3");
        screen.uiState.showTopic(ScreenType.ARMI);
        boolean refresh = false;
        EquipResult result;
        // A held weapon is removed whatever is selected. With no weapon and no selection, the
        // click ends after the sound and topic change.
        if (creature.getArma() != null || screen.itemList.getSelected() == null) {
            if (creature.getArma() != null) {
                result = screen.game.unequip(creature, creature.getArma());
                screen.showEquipError(result);
                refresh = true;
            } else {
                return;
            }
        } else if (screen.itemList.getSelected() instanceof Arma) {
            result = screen.game.equip(creature, screen.itemList.getSelected());
            screen.showEquipError(result);
            refresh = true;
        } else {
            return;
        }
        // Every path that reaches here has set refresh to true, since the others return early.
        if (refresh) {
            screen.refreshEquipList();
            screen.layoutEquipButtons(creature, firstButton, secondButton, posX, posY);
            screen.offerMove(creature);
        }
    }
}
