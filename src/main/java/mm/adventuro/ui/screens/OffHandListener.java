/*
 * Toggles a creature's off-hand slot from the PartyScreen: an empty slot takes the item selected
 * in itemList, and a filled slot is cleared. After an equip or unequip it refreshes the equip
 * list, lays out the two equip buttons at the stored position, and calls offerMove. The buttons
 * and coordinates are kept only to pass back to layoutEquipButtons.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.api.results.EquipResult;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Scudo;
import mm.adventuro.ui.enums.ScreenType;

class OffHandListener extends ClickListener {
    final PartyScreen screen;
    private final Creatura creature;
    private final Button firstButton;
    private final Button secondButton;
    private final float posX;
    private final float posY;

    OffHandListener(PartyScreen partyScreen, Creatura creatura, Button button, Button button2, float f, float f2) {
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
        // Both off-hand and shield must be empty before anything is equipped. Only an Arma or a
        // Scudo is accepted; any other selection returns without changes.
        if (creature.getOffHand() == null && creature.getScudo() == null && screen.itemList.getSelected() != null) {
            if ((screen.itemList.getSelected() instanceof Arma) || (screen.itemList.getSelected() instanceof Scudo)) {
                result = screen.game.equip(creature, screen.itemList.getSelected());
                screen.showEquipError(result);
                refresh = true;
                screen.refreshEquipList();
                screen.layoutEquipButtons(creature, firstButton, secondButton, posX, posY);
            } else {
                return;
            }
        } else if (creature.getOffHand() != null || creature.getScudo() != null) {
            // The off-hand item is removed before the shield, so if both are set, a second click
            // is needed to clear the shield.
            result = screen.game.unequip(creature, creature.getOffHand() != null ? creature.getOffHand() : creature.getScudo());
            screen.showEquipError(result);
            refresh = true;
        }
        if (refresh) {
            screen.refreshEquipList();
            screen.layoutEquipButtons(creature, firstButton, secondButton, posX, posY);
            screen.offerMove(creature);
        }
    }
}
