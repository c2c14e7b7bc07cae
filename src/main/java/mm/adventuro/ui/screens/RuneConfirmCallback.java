/*
 * When accepted, opens an empty text input on the main stage whose prompt repeats the final rune
 * price. A new RuneQuantityListener holding this callback receives the text and reaches the screen
 * through outer.outer.outer.
 */
package mm.adventuro.ui.screens;

import mm.adventuro.Messages;
import mm.adventuro.ui.camera.ObjectSink;

/** Confirmation callback that prompts for the number of runes to buy. */
class RuneConfirmCallback extends ObjectSink {
  final RuneBuyClickListener outer;

  RuneConfirmCallback(RuneBuyClickListener screen) {
    this.outer = screen;
  }

  @Override
  public void accept(Object object) {
    this.outer.outer.showTextInput(Messages.getMessage("ShopScreen.43"), String.valueOf(Messages.getMessage("ShopScreen.51")) + this.outer.outer.game.getFinalPrice(this.outer.outer.shop.getCostoRune().intValue()) + Messages.getMessage("ShopScreen.52"), "", this.outer.outer.mainStage, new RuneQuantityListener(this));
  }
}
