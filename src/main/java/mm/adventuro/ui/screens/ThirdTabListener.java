/*
 * Third tab of the move screen: sets the subtitle and rebuilds the list from the spell rows of the
 * creature's class, replacing the previous tab's sections.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;

class ThirdTabListener extends ClickListener {
    final MosseScreen mosseScreen;
    ThirdTabListener(MosseScreen mosseScreen) {
        this.mosseScreen = mosseScreen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        mosseScreen.context.getUiRenderer().playSound("audio/click.mp3");
        mosseScreen.subtitle = Messages.getMessage("MosseScreen.19");
        mosseScreen.rebuildList(mosseScreen.game.getSpellRows(mosseScreen.creatura.getClasse()));
    }
}
