/*
 * Click handler for the exit button. It plays a click sound and then calls the screen controller's
 * refreshScreen.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class ExitListener extends ClickListener {
    final ShopScreen screen;

    ExitListener(ShopScreen screen){
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y){
        screen.context.getUiRenderer().playSound("audio/click.mp3");
        screen.context.refreshScreen();
    }
}
