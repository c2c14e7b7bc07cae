/*
 * Confirm callback for the buy dialog. It asks the game to buy the item selected in the buy list
 * from the current shop, and on failure shows the status prefixed by that item's name.
 */
package mm.adventuro.ui.screens;

import static mm.adventuro.Messages.getMessage;

import mm.adventuro.api.results.PlainResult;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.ui.camera.ObjectSink;

class BuyItemConfirm extends ObjectSink {
    final BuyItemListener listener;

    BuyItemConfirm(BuyItemListener listener){
        this.listener = listener;
    }

    @Override
    public void accept(Object message){
        // listener.listener is the ShopScreen that owns the buy button.
        PlainResult result = listener.listener.game.buyItem(listener.listener.shop.getId(), listener.listener.buyList.getSelected().getId());
        APIErrorResultType status = result.getResultType();
        if(status != APIErrorResultType.OK){
            listener.listener.showResult(status, null, listener.listener.buyList.getSelected().getNome() + getMessage("ShopScreen.10"));
        }else{
            listener.listener.context.getUiRenderer().playSound("audio/coins.mp3");
            // A bought item can be sellable, so the sell list and the sell tab are recomputed.
            listener.listener.refreshSellList();
            listener.listener.updateSellButton();
        }
    }
}
