/*
 * When accepted, calls game.buyCart with the shop's id and hands the returned result type to
 * showResult along with a fixed message. The shop screen is reached through outer.outer.
 */
package mm.adventuro.ui.screens;

import mm.adventuro.Messages;
import mm.adventuro.api.results.PlainResult;
import mm.adventuro.ui.camera.ObjectSink;

/** Confirmation callback that performs the cart purchase and reports the result. */
class CartConfirmCallback extends ObjectSink {
  final CartBuyClickListener outer;

  CartConfirmCallback(CartBuyClickListener screen) {
    this.outer = screen;
  }

  @Override
  public void accept(Object object) {
    PlainResult plainResult = this.outer.outer.game.buyCart(this.outer.outer.shop.getId());
    this.outer.outer.showResult(plainResult.getResultType(), null, Messages.getMessage("ShopScreen.78"));
  }
}
