/*
 * Click handler for the party icon. It plays a sound whose path comes from a message key, then
 * asks the screen controller to remove this shop screen.
 */
package mm.adventuro.ui.screens;

import static mm.adventuro.Messages.getMessage;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class PartyListener extends ClickListener {
    final ShopScreen screen;

    PartyListener(ShopScreen screen){
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y){
        screen.context.getUiRenderer().playSound(getMessage("ShopScreen.89"));
        screen.context.removeScreen(screen);
    }
}
