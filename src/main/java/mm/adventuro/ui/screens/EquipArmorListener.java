/*
 * Toggles the armor of one creature from the party screen: it equips the selected item when the
 * creature wears none and the item is an Armatura, or takes off the worn armor. Each equip or
 * unequip passes its EquipResult to showEquipError and then refreshes the equip list.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.api.results.EquipResult;
import mm.adventuro.entities.Armatura;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;

class EquipArmorListener extends ClickListener {
    final PartyScreen partyScreen;
    EquipArmorListener(PartyScreen partyScreen, Creatura creatura) {
        this.partyScreen = partyScreen;
        this.creatura = creatura;
    }
    private final Creatura creatura;

    @Override
    public void clicked(InputEvent event, float x, float y) {
        partyScreen.context.getUiRenderer().playSound("audio/click.mp3");
        // Three cases: no armor with an Armatura selected equips it; worn armor is unequipped
        // whatever is selected; no armor with nothing or a non-armor item selected does nothing
        // beyond the sound.
        if (creatura.getArmatura() == null && partyScreen.itemList.getSelected() != null) {
            if (partyScreen.itemList.getSelected() instanceof Armatura) {
                EquipResult equipResult = partyScreen.game.equip(creatura, partyScreen.itemList.getSelected());
                partyScreen.showEquipError(equipResult);
                partyScreen.refreshEquipList();
            }
        } else if (creatura.getArmatura() != null) {
            EquipResult equipResult = partyScreen.game.unequip(creatura, creatura.getArmatura());
            partyScreen.showEquipError(equipResult);
            partyScreen.refreshEquipList();
        }
    }
}
