/*
 * Confirm callback for the horse dialog. It asks the game to buy a horse from the current shop and
 * passes the status to showResult.
 */
package mm.adventuro.ui.screens;

import static mm.adventuro.Messages.getMessage;

import mm.adventuro.api.results.PlainResult;
import mm.adventuro.ui.camera.ObjectSink;

class HorseBuyConfirm extends ObjectSink {
    final HorseBuyListener listener;

    HorseBuyConfirm(HorseBuyListener listener){
        this.listener = listener;
    }

    @Override
    public void accept(Object message){
        PlainResult result = listener.screen.game.buyHorse(listener.screen.shop.getId());
        // With no success text passed, showResult stays silent on success and shows a dialog only
        // on failure.
        listener.screen.showResult(result.getResultType(), null, getMessage("ShopScreen.85"));
    }
}
