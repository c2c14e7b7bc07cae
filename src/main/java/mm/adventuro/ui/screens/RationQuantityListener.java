/*
 * Parses the typed text as an integer and passes it with the shop id to game.buyRations, then
 * shows the result type with a message quoting the amount. Null or empty text, and text that
 * Integer.parseInt rejects, end the method with no call and no message; cancelling does nothing.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.Input.TextInputListener;

import mm.adventuro.Messages;
import mm.adventuro.api.results.PlainResult;

/** Input listener that buys the requested number of rations after the user confirms. */
class RationQuantityListener implements TextInputListener {
  final RationConfirmCallback outer;

  RationQuantityListener(RationConfirmCallback screen) {
    this.outer = screen;
  }

  @Override
  public void canceled() {
  }

  @Override
  public void input(String text) {
    if (text != null && text.length() != 0)
      try {
        PlainResult plainResult;
        // No range check is made here, so "0" or "-2" parse and are sent as they are, while "12"
        // sends 12.
        Integer quantity = Integer.parseInt(text);
        try {
          plainResult = this.outer.outer.screen.game.buyRations(this.outer.outer.screen.shop.getId(), quantity.intValue());
          this.outer.outer.screen.showResult(plainResult.getResultType(), null, String.valueOf(Messages.getMessage("ShopScreen.35")) + quantity + Messages.getMessage("ShopScreen.36"));
          return;
        } catch (NumberFormatException numberFormatException) {
          return;
        }
      } catch (NumberFormatException numberFormatException) {
        return;
      }
  }
}
