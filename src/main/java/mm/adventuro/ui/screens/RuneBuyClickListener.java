/*
 * On click, plays the click sound and opens an option message showing the rune price after
 * game.getFinalPrice. The RuneConfirmCallback made here holds this listener, so it can reach the
 * shop screen through outer.outer.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;

/** Click listener that opens the rune purchase confirmation. */
class RuneBuyClickListener extends ClickListener {
  final ShopScreen outer;

  RuneBuyClickListener(ShopScreen screen) {
    this.outer = screen;
  }

  @Override
  public void clicked(InputEvent event, float x, float y) {
    this.outer.context.getUiRenderer().playSound("audio/click.mp3");
    this.outer.showMessageWithOption(Messages.getMessage("ShopScreen.43"), String.valueOf(Messages.getMessage("ShopScreen.44")) + this.outer.game.getFinalPrice(this.outer.shop.getCostoRune().intValue()) + Messages.getMessage("ShopScreen.45"), this.outer.mainStage, new RuneConfirmCallback(this), Messages.getMessage("ShopScreen.54"));
  }
}
