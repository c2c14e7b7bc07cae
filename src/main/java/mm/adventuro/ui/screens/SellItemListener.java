/*
 * Click handler for the sell button. It always plays a click sound, but opens the confirmation
 * dialog only when an item is selected in the sell list. The dialog is titled with the screen's
 * current hintText, quotes the price from getSellPrice, and uses SellItemConfirm as the confirm
 * action.
 */
package mm.adventuro.ui.screens;

import static mm.adventuro.Messages.getMessage;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.entities.Oggetto;

class SellItemListener extends ClickListener {
    final ShopScreen listener;

    SellItemListener(ShopScreen listener){
        this.listener = listener;
    }

    @Override
    public void clicked(InputEvent event, float x, float y){
        listener.context.getUiRenderer().playSound("audio/click.mp3");
        if(listener.sellList.getSelected() != null)
            listener.showMessageWithOption(listener.hintText, getMessage("ShopScreen.15") + listener.sellList.getSelected().getNome() +
            getMessage("ShopScreen.16") + listener.game.getSellPrice(listener.sellList.getSelected()) + getMessage("ShopScreen.17"), listener.mainStage, new SellItemConfirm(this), getMessage("ShopScreen.21"));
    }
}
