/*
 * Click handler for the ration button. It plays a sound whose path comes from a message key. It
 * then opens a confirmation dialog quoting the shop's ration cost passed through getFinalPrice,
 * with a RationConfirmCallback wrapping this listener as the confirm action.
 */
package mm.adventuro.ui.screens;

import static mm.adventuro.Messages.getMessage;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class RationBuyListener extends ClickListener {
    final ShopScreen screen;

    RationBuyListener(ShopScreen screen){
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y){
        screen.context.getUiRenderer().playSound(getMessage("ShopScreen.31"));
        screen.showMessageWithOption(getMessage("ShopScreen.32"), getMessage("ShopScreen.33")+ screen.game.getFinalPrice(screen.shop.getCostoRazione())+ getMessage("ShopScreen.34"), screen.mainStage, new RationConfirmCallback(this), getMessage("ShopScreen.40"));
    }
}
