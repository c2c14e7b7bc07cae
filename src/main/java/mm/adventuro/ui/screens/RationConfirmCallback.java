/*
 * When accepted, opens a text input on the shop's main stage, empty at the start, whose prompt
 * shows the final ration price from game.getFinalPrice. The typed text goes to a new
 * RationQuantityListener that holds this callback.
 */
package mm.adventuro.ui.screens;

import mm.adventuro.Messages;
import mm.adventuro.ui.camera.ObjectSink;

/** Confirmation callback that prompts for the number of rations to buy. */
class RationConfirmCallback extends ObjectSink {
  final RationBuyListener outer;

  RationConfirmCallback(RationBuyListener screen) {
    this.outer = screen;
  }

  @Override
  public void accept(Object object) {
    this.outer.screen.showTextInput(Messages.getMessage("ShopScreen.32"), String.valueOf(Messages.getMessage("ShopScreen.37")) + this.outer.screen.game.getFinalPrice(this.outer.screen.shop.getCostoRazione()) + Messages.getMessage("ShopScreen.38"), "", this.outer.screen.mainStage, new RationQuantityListener(this));
  }
}
