/*
 * Plays the click sound and opens a party-screen dialog titled with the creature's name and
 * holding its background text, with null as the third argument.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.entities.Creatura;

class CreaturaInfoListener extends ClickListener {
    final PartyScreen partyScreen;
    CreaturaInfoListener(PartyScreen partyScreen, Creatura creatura) {
        this.partyScreen = partyScreen;
        this.creatura = creatura;
    }
    /**
     * Fixed at construction, so every click shows this same creature.
     */
    private final Creatura creatura;

    @Override
    public void clicked(InputEvent event, float x, float y) {
        partyScreen.context.getUiRenderer().playSound("audio/click.mp3");
        partyScreen.showDialog(creatura.getNome(), creatura.getBackground(), null);
    }
}
