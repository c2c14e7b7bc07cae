/*
 * First tab of the move screen: sets the subtitle and rebuilds the move list from the class rows
 * of the shown creature's class.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;

class FirstTabListener extends ClickListener {
    final MosseScreen mosseScreen;
    FirstTabListener(MosseScreen mosseScreen) {
        this.mosseScreen = mosseScreen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        mosseScreen.context.getUiRenderer().playSound("audio/click.mp3");
        // render draws subtitle every frame, so the new header appears with the rebuilt list.
        mosseScreen.subtitle = Messages.getMessage("MosseScreen.13");
        mosseScreen.rebuildList(mosseScreen.game.getClassRows(mosseScreen.creatura.getClasse()));
    }
}
