/*
 * Info handler that, only while the PartyScreen is projecting, shows a dialog titled
 * PartyScreen.44 listing four entries of AdventuroGame.indexNames, one per line.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.ui.camera.ObjectSink;

class CountLabelsListener extends ClickListener {
    final PartyScreen screen;

    CountLabelsListener(PartyScreen partyScreen) { this.screen = partyScreen; }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (screen.projecting) {
            screen.context.getUiRenderer().playSound("audio/click.mp3");
            // Keys are read in the order 1, 0, 2, 3, not in numeric order. Each later entry is
            // prefixed with "\n", so the text has three line breaks and no trailing one.
            String countLabelsText = AdventuroGame.indexNames.get(Integer.valueOf(1));
            countLabelsText = new StringBuilder(String.valueOf(countLabelsText)).append("\n").append(AdventuroGame.indexNames.get(Integer.valueOf(0))).toString();
            countLabelsText = new StringBuilder(String.valueOf(countLabelsText)).append("\n").append(AdventuroGame.indexNames.get(Integer.valueOf(2))).toString();
            countLabelsText = new StringBuilder(String.valueOf(countLabelsText)).append("\n").append(AdventuroGame.indexNames.get(Integer.valueOf(3))).toString();
            screen.showDialog(Messages.getMessage("PartyScreen.44"), countLabelsText, (ObjectSink) null);
        }
    }
}
