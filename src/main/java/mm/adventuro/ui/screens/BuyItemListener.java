/*
 * Click handler for the buy button. It plays a click sound and opens a confirmation dialog on the
 * main stage, built from message keys, the selected item's name and the price from the game's
 * getBuyPrice. A BuyItemConfirm wrapping this listener runs on confirm.
 */
package mm.adventuro.ui.screens;

import static mm.adventuro.Messages.getMessage;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.entities.Oggetto;

class BuyItemListener extends ClickListener {
    final ShopScreen listener;

    BuyItemListener(ShopScreen listener){
        this.listener = listener;
    }

    @Override
    public void clicked(InputEvent event, float x, float y){
        listener.context.getUiRenderer().playSound("audio/click.mp3");
        // This expects an item to be selected in the buy list, because getSelected() is
        // dereferenced directly.
        listener.showMessageWithOption(getMessage("ShopScreen.6"), getMessage("ShopScreen.7") + listener.buyList.getSelected().getNome() +
            getMessage("ShopScreen.8") + listener.game.getBuyPrice(listener.buyList.getSelected()) + getMessage("ShopScreen.9"), listener.mainStage, new BuyItemConfirm(this), getMessage("ShopScreen.12"));
    }
}
