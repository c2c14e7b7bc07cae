/*
 * Shows a text description of the move behind a clicked move label. The label's user object holds
 * the Mossa, stored by MosseScreen.rebuildList; AdventuroUtils.describeMove builds the text from
 * it, five message strings and the game's value, effect, creature state and style name tables, and
 * the screen shows it titled with the move's name.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.utils.AdventuroUtils;

class MosseLabelClickListener extends ClickListener {
    final MosseScreen screen;
    MosseLabelClickListener(MosseScreen screen, Label label) {
        this.screen = screen;
        this.label = label;
    }
    private final Label label;

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.context.getUiRenderer().playSound("audio/click.mp3");
        // Arguments are positional, so reordering the five strings or the four tables hands
        // describeMove different text for each slot.
        String description = AdventuroUtils.describeMove(
                (Mossa) label.getUserObject(),
                new String[] {
                        Messages.getMessage("MosseScreen.26"),
                        Messages.getMessage("MosseScreen.27"),
                        Messages.getMessage("MosseScreen.28"),
                        Messages.getMessage("MosseScreen.29"),
                        Messages.getMessage("MosseScreen.30")
                },
                AdventuroGame.valueNames,
                AdventuroGame.effectNames,
                AdventuroGame.creatureStateNames,
                AdventuroGame.styleNames);
        // Shown on the move screen's own stage, the one that receives input while this screen is
        // shown.
        screen.showMessage(((Mossa) label.getUserObject()).getNome(), description, screen.stage);
    }
}
