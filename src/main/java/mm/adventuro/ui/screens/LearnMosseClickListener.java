/*
 * Learns the move stored on a learn button: the game applies it to the shown creature, a
 * PartyScreen owner gets the outcome to try a level-up, and the context then shows the inventory.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.api.results.LevelupResult;
import mm.adventuro.mosse.Mossa;

class LearnMosseClickListener extends ClickListener {
    final MosseScreen screen;
    private final TextButton button;

    LearnMosseClickListener(MosseScreen screen, TextButton button) {
        this.screen = screen;
        this.button = button;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // The button's user object is the Mossa stored by MosseScreen.rebuildList.
        LevelupResult outcome = screen.game.applyMove(screen.creatura, (Mossa) button.getUserObject());
        // Any other owner, or none, skips the level-up step.
        if (screen.owner instanceof PartyScreen) ((PartyScreen) screen.owner).tryLevelUp(screen.creatura, outcome);
        screen.context.showInventory();
    }
}
