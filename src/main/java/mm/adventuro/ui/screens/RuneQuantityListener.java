/*
 * Parses the typed text as an integer and passes it with the shop id to game.buyRunes, then shows
 * the result type in a message built around the amount. Null, empty or non-integer text ends the
 * method silently, and cancelling does nothing.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.Input.TextInputListener;

import mm.adventuro.Messages;
import mm.adventuro.api.results.PlainResult;

/** Input listener that buys the requested number of runes after the user confirms. */
class RuneQuantityListener implements TextInputListener {
  final RuneConfirmCallback outer;

  RuneQuantityListener(RuneConfirmCallback screen) {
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
        Integer quantity = Integer.parseInt(text);
        try {
          plainResult = this.outer.outer.outer.game.buyRunes(this.outer.outer.outer.shop.getId(), quantity.intValue());
          // The word after the amount depends on the quantity: exactly 1 takes ShopScreen.48, and
          // any other value, 0 included, takes ShopScreen.49.
          this.outer.outer.outer.showResult(plainResult.getResultType(), null, String.valueOf(Messages.getMessage("ShopScreen.46")) + quantity + Messages.getMessage("ShopScreen.47") + ((quantity.intValue() == 1) ? Messages.getMessage("ShopScreen.48") : Messages.getMessage("ShopScreen.49")) + Messages.getMessage("ShopScreen.50"));
          return;
        } catch (NumberFormatException numberFormatException) {
          return;
        }
      } catch (NumberFormatException numberFormatException) {
        return;
      }
  }
}
