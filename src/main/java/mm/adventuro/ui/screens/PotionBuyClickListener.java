/*
 * On click, builds a creature picker for potion purchases. Its text lists each party member below
 * game.getMaxPotions with its potion count. Each such member gets a button with ids 1, 2 and so
 * on, followed by a cancel button with the next id. PotionCreatureDialog later walks the party in
 * the same order to map an id back to a creature. With no eligible member, a plain message is
 * shown instead.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;
import mm.adventuro.entities.Creatura;

/** Click listener that opens the creature selection dialog for buying potions. */
class PotionBuyClickListener extends ClickListener {
  final ShopScreen outer;

  PotionBuyClickListener(ShopScreen screen) {
    this.outer = screen;
  }

  @Override
  public void clicked(InputEvent event, float x, float y) {
    this.outer.context.getUiRenderer().playSound("audio/click.mp3");
    String text = Messages.getMessage("ShopScreen.57");
    int column = 0;
    int maxPotions = this.outer.game.getMaxPotions();
    for (Creatura creatura : this.outer.game.getParty().get()) {
      if (creatura.getPozioni() < this.outer.game.getMaxPotions()) {
        // For example, with B at 1 and C at 0 of 3, the text gets "B (1 / 3)", then ", C (0 / 3)"
        // and a newline after the second entry.
        text = String.valueOf(text) + ((column == 1) ? ", " : "") + creatura.getNome() + " (" + creatura.getPozioni() + " / " + maxPotions + ")";
        // two creatures per line
        if (++column > 1) {
          column = 0;
          text = String.valueOf(text) + "\n";
        }
      }
    }
    Dialog dialog = this.outer.styleDialog(new PotionCreatureDialog(this, this.outer.hintText, this.outer.skin));
    long buttonId = 1L;
    for (Creatura creatura : this.outer.game.getParty().get()) {
      if (creatura.getPozioni() < this.outer.game.getMaxPotions()) {
        dialog.button(creatura.getNome(), Long.valueOf(buttonId++));
      }
    }
    // A buttonId still equal to 1 means no member passed the filter.
    if (buttonId > 1L) {
      dialog.button(Messages.getMessage("ShopScreen.72"), Long.valueOf(buttonId));
      dialog.text(this.outer.wrapText(text));
      dialog.show(this.outer.mainStage);
    } else {
      this.outer.showMessage(String.valueOf(Messages.getMessage("ShopScreen.64")) + Messages.getMessage("ShopScreen.65") + Messages.getMessage("ShopScreen.67"), Messages.getMessage("ShopScreen.NPZ"), this.outer.mainStage);
    }
  }
}
