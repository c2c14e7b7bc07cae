/*
 * Maps the pressed button id back to a creature by replaying the same filter and count over the
 * party. It then opens a PotionQuantityDialog offering quantities from 3 minus the creature's
 * potions down to 1, plus a cancel button. The mapping holds only while the party order and potion
 * counts match those used when the buttons were made.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import mm.adventuro.Messages;
import mm.adventuro.entities.Creatura;

/** Dialog that lets the user pick a creature to receive potions. */
class PotionCreatureDialog extends Dialog {
  final PotionBuyClickListener outer;

  PotionCreatureDialog(PotionBuyClickListener listener, String title, Skin skin) {
    super(title, skin);
    this.outer = listener;
  }

  @Override
  protected void result(Object object) {
    long buttonId = 1L;
    for (Creatura creatura : this.outer.outer.game.getParty().get()) {
      if (creatura.getPozioni() >= this.outer.outer.game.getMaxPotions())
        continue;
      if (object.equals(Long.valueOf(buttonId++))) {
        Dialog dialog = this.outer.outer.styleDialog(new PotionQuantityDialog(this, String.valueOf(Messages.getMessage("ShopScreen.64")) + Messages.getMessage("ShopScreen.65") + Messages.getMessage("ShopScreen.67"), this.outer.outer.skin, creatura));
        // For example, 1 potion gives button "2" with id 1, button "1" with id 2 and cancel with
        // id 3; PotionQuantityDialog repeats this countdown to decode the id.
        int quantity = 3 - creatura.getPozioni();
        long quantityButtonId = 1L;
        while (quantity > 0) {
          dialog.button(String.valueOf(quantity), Long.valueOf(quantityButtonId++));
          quantity--;
        }
        dialog.button(Messages.getMessage("ShopScreen.72"), Long.valueOf(quantityButtonId));
        dialog.text(this.outer.outer.wrapText(String.valueOf(creatura.getNome()) + ". " + Messages.getMessage("ShopScreen.69") + this.outer.outer.game.getFinalPrice(this.outer.outer.shop.getCostoPozioni().intValue()) + Messages.getMessage("ShopScreen.70")));
        dialog.show(this.outer.outer.mainStage);
        break;
      }
    }
  }
}
