/*
 * Click handler for the buy tab. It plays a click sound, switches the screen back to buy mode,
 * rebuilds the visible widgets, then recomputes whether the sell tab shows.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class BackToBuyListener extends ClickListener {
    final ShopScreen screen;

    BackToBuyListener(ShopScreen screen){
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y){
        screen.context.getUiRenderer().playSound("audio/click.mp3");
        // toggleMode reads buyMode, so the flag has to be set before that call.
        screen.buyMode = true;
        screen.toggleMode();
        screen.updateSellButton();
    }
}
