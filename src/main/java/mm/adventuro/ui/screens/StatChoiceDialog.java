/*
 * Dialog that maps a pressed button value to a stat upgrade for one creature and hands the
 * LevelupResult to the screen's tryLevelUp. It reaches the PartyScreen through the
 * UpgradeStatListener that created it.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import mm.adventuro.api.results.LevelupResult;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.StatType;

class StatChoiceDialog extends Dialog {
    final UpgradeStatListener listener;
    private final Creatura creature;

    StatChoiceDialog(UpgradeStatListener upgradeStatListener, String title, Skin skin, Creatura creatura) {
        super(title, skin);
        this.listener = upgradeStatListener;
        creature = creatura;
    }

    @Override
    protected void result(Object object) {
        // Values 1 to 4 select MUSCOLI, EQUILIBRIO, ROBUSTEZZA and INTELLETTO. They are Long to
        // match the values given to dialog.button, since an Integer 1 would not equal a Long 1.
        // Value 5, or any other value, changes nothing.
        if (object.equals(Long.valueOf(1))) {
            LevelupResult result = listener.screen.game.upgradeStat(creature, StatType.MUSCOLI);
            listener.screen.tryLevelUp(creature, result);
        } else if (object.equals(Long.valueOf(2))) {
            LevelupResult result = listener.screen.game.upgradeStat(creature, StatType.EQUILIBRIO);
            listener.screen.tryLevelUp(creature, result);
        } else if (object.equals(Long.valueOf(3))) {
            LevelupResult result = listener.screen.game.upgradeStat(creature, StatType.ROBUSTEZZA);
            listener.screen.tryLevelUp(creature, result);
        } else if (object.equals(Long.valueOf(4))) {
            LevelupResult result = listener.screen.game.upgradeStat(creature, StatType.INTELLETTO);
            listener.screen.tryLevelUp(creature, result);
        }
    }
}
