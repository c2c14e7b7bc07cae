/*
 * Decodes the pressed id by replaying the countdown from 3 minus the creature's potions. It then
 * passes the shop id, that quantity and the creature id to game.formatText, and shows the result
 * type with a singular or plural message.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import mm.adventuro.Messages;
import mm.adventuro.api.results.PlainResult;
import mm.adventuro.entities.Creatura;

/** Dialog that lets the user choose how many potions to buy for a creature. */
class PotionQuantityDialog extends Dialog {
  final PotionCreatureDialog outer;

  private final Creatura creature;

  PotionQuantityDialog(PotionCreatureDialog creatureDialog, String title, Skin skin, Creatura creature) {
    super(title, skin);
    this.outer = creatureDialog;
    this.creature = creature;
  }

  @Override
  protected void result(Object object) {
    int quantity = 3 - this.creature.getPozioni();
    long buttonId = 1L;
    while (quantity > 0) {
      // With 1 potion, id 1 gives quantity 2 and id 2 gives quantity 1; the cancel id 3 matches
      // nothing before quantity reaches 0, so no call is made.
      if (object.equals(Long.valueOf(buttonId++))) {
        PlainResult plainResult = this.outer.outer.outer.game.formatText(this.outer.outer.outer.shop.getId(), quantity, this.creature.getId());
        this.outer.outer.outer.showResult(plainResult.getResultType(), null, String.valueOf(Messages.getMessage("ShopScreen.64")) + quantity + Messages.getMessage("ShopScreen.65") + ((quantity == 1) ? Messages.getMessage("ShopScreen.66") : Messages.getMessage("ShopScreen.67")) + Messages.getMessage("ShopScreen.68"));
        break;
      }
      quantity--;
    }
  }
}
