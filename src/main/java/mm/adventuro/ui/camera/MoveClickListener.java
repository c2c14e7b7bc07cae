/*
 * Plays a click sound, then passes the move at the stored index of the bar's list to the screen's
 * handleMove; the index is fixed when the bar builds its buttons.
 */
package mm.adventuro.ui.camera;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.mosse.Mossa;

class MoveClickListener extends ClickListener {

    final MoveBar bar;
    private final int index;

    MoveClickListener(MoveBar bar, int index) {
        this.bar = bar;
        this.index = index;
    }


    @Override
    public void clicked(InputEvent event, float x, float y) {
        bar.screen.getUiRenderer().playSound("audio/click.mp3");
        bar.screen.handleMove(bar.moves.get(index));
    }
}
