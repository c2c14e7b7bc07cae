package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;
import mm.adventuro.ui.camera.ObjectSink;

/**
 * Shows the PartyScreen.RAZ text in an untitled dialog. It reacts only while the stats view is
 * hidden.
 */
class RazInfoListener extends ClickListener {
    final PartyScreen screen;

    RazInfoListener(PartyScreen partyScreen) { this.screen = partyScreen; }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (!screen.projecting) {
            screen.context.getUiRenderer().playSound("audio/click.mp3");
            screen.showDialog("", Messages.getMessage("PartyScreen.RAZ"), (ObjectSink) null);
        }
    }
}
