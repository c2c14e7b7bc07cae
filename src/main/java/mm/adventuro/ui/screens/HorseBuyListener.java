/*
 * Click handler for the horse button. It plays a click sound and opens a confirmation dialog
 * quoting the shop's horse cost as returned by getFinalPrice, with a HorseBuyConfirm as the
 * confirm action. setShop leaves this button untouchable when the shop has no horse cost.
 */
package mm.adventuro.ui.screens;

import static mm.adventuro.Messages.getMessage;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class HorseBuyListener extends ClickListener {
    final ShopScreen screen;

    HorseBuyListener(ShopScreen screen){
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y){
        screen.context.getUiRenderer().playSound("audio/click.mp3");
        screen.showMessageWithOption(getMessage("ShopScreen.1"), getMessage("ShopScreen.83") +
                screen.game.getFinalPrice(screen.shop.getCostoCavallo()) + getMessage("ShopScreen.84"), screen.mainStage, new HorseBuyConfirm(this), getMessage("ShopScreen.86"));
    }
}
