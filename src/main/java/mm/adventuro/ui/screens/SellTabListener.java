/*
 * Click handler for the sell tab. It plays a click sound, switches the screen to sell mode,
 * rebuilds the sell list and then swaps in the sell widgets.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class SellTabListener extends ClickListener {
    final ShopScreen screen;

    SellTabListener(ShopScreen screen){
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y){
        screen.context.getUiRenderer().playSound("audio/click.mp3");
        // toggleMode reads buyMode, so the flag has to be set before the widgets are swapped.
        screen.buyMode = false;
        screen.refreshSellList();
        screen.toggleMode();
    }
}
