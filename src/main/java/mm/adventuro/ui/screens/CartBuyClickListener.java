/*
 * On click, plays the click sound and opens an option message on the shop's main stage whose text
 * embeds the cart cost after game.getFinalPrice. The CartConfirmCallback built here receives this
 * listener and reaches the shop screen through outer to make the purchase.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;

/** Click listener that opens the cart purchase confirmation dialog. */
class CartBuyClickListener extends ClickListener {
  final ShopScreen outer;

  CartBuyClickListener(ShopScreen screen) {
    this.outer = screen;
  }

  @Override
  public void clicked(InputEvent event, float x, float y) {
    this.outer.context.getUiRenderer().playSound("audio/click.mp3");
    this.outer.showMessageWithOption(Messages.getMessage("ShopScreen.75"), String.valueOf(Messages.getMessage("ShopScreen.76")) + this.outer.game.getFinalPrice(this.outer.shop.getCostoCarro().intValue()) + Messages.getMessage("ShopScreen.77"), this.outer.mainStage, new CartConfirmCallback(this), Messages.getMessage("ShopScreen.79"));
  }
}
