/*
 * Swaps a creature's weapons through the game and redraws its two equip buttons at the stored
 * position. Unlike WeaponListener and OffHandListener, it does not refresh the equip list, show an
 * equip result or call offerMove.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.entities.Creatura;
import mm.adventuro.ui.enums.ScreenType;

class RightHandListener extends ClickListener {
    final PartyScreen screen;
    private final Creatura creature;
    private final Button firstButton;
    private final Button secondButton;
    /**
     * Coordinates passed unchanged to layoutEquipButtons along with both buttons.
     */
    private final float posX;
    private final float posY;

    RightHandListener(PartyScreen partyScreen, Creatura creatura, Button button, Button button2, float f, float f2) {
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
        screen.game.swapWeapons(creature);
        screen.layoutEquipButtons(creature, firstButton, secondButton, posX, posY);
    }
}
