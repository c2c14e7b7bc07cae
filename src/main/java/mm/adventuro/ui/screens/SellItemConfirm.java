/*
 * Confirm callback for the sell dialog. It asks the game to sell the item selected in the sell
 * list, and on success it plays the coin sound and rebuilds the sell list from the party's current
 * equipment.
 */
package mm.adventuro.ui.screens;

import static mm.adventuro.Messages.getMessage;

import mm.adventuro.api.results.PlainResult;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.ui.camera.ObjectSink;

class SellItemConfirm extends ObjectSink {
    final SellItemListener listener;

    SellItemConfirm(SellItemListener listener){
        this.listener = listener;
    }

    @Override
    public void accept(Object message){
        PlainResult result = listener.listener.game.sellItem(listener.listener.sellList.getSelected());
        APIErrorResultType status = result.getResultType();
        if(status != APIErrorResultType.OK){
            // The failure message names the item but not the API status, because showResult is not
            // used here.
            listener.listener.showMessage(getMessage("ShopScreen.18"), getMessage("ShopScreen.19") + listener.listener.sellList.getSelected().getNome(), listener.listener.mainStage);
        }else{
            listener.listener.context.getUiRenderer().playSound("audio/coins.mp3");
            listener.listener.refreshSellList();
        }
    }
}
