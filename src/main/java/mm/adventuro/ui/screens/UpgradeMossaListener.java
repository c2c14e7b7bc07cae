/*
 * Click handler for one creature that plays the click sound, passes the screen and creature to
 * context.showCreatura, and then switches the UI state to the UPGRADE_MOSSA topic.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.entities.Creatura;
import mm.adventuro.ui.enums.ScreenType;

class UpgradeMossaListener extends ClickListener {
    final PartyScreen screen;
    /**
     * Creature handed to showCreatura on each click.
     */
    private final Creatura creature;

    UpgradeMossaListener(PartyScreen partyScreen, Creatura creatura) {
        this.screen = partyScreen;
        creature = creatura;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.context.getUiRenderer().playSound("audio/click.mp3");
        screen.context.showCreatura(screen, creature);
        screen.uiState.showTopic(ScreenType.UPGRADE_MOSSA);
    }
}
