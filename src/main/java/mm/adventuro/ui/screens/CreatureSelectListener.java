/*
 * Click handler bound to one creature fixed at construction. Unlike the info listeners, it ignores
 * the projecting flag and acts on every click.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.entities.Creatura;

/**
 * Plays the click sound and opens the ability picker for this creature.
 */
class CreatureSelectListener extends ClickListener {
    final PartyScreen screen;
    /**
     * The creature passed to showAbilityPicker on each click.
     */
    private final Creatura creature;

    CreatureSelectListener(PartyScreen partyScreen, Creatura creatura) {
        this.screen = partyScreen;
        creature = creatura;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.context.getUiRenderer().playSound("audio/click.mp3");
        screen.showAbilityPicker(creature);
    }
}
