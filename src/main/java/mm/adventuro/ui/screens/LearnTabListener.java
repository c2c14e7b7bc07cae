/*
 * Fourth tab of the move screen: rebuilds the list from the skill rows of the creature's class,
 * the same rows setCreatura checks when deciding whether to hide this tab.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;

class LearnTabListener extends ClickListener {
    final MosseScreen mosseScreen;
    LearnTabListener(MosseScreen mosseScreen) {
        this.mosseScreen = mosseScreen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // The sound path here is looked up through Messages instead of written inline.
        mosseScreen.context.getUiRenderer().playSound(Messages.getMessage("MosseScreen.21"));
        mosseScreen.subtitle = Messages.getMessage("MosseScreen.22");
        mosseScreen.rebuildList(mosseScreen.game.getSkillRows(mosseScreen.creatura.getClasse()));
    }
}
