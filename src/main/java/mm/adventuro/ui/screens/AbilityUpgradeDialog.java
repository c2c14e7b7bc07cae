/*
 * Dialog whose result method turns a pressed button value into an ability upgrade for one
 * creature, then reopens the ability picker. Button values are not stored here. They are
 * recomputed by walking getAbilita in array order, so any code that adds the buttons must number
 * them the same way.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import mm.adventuro.api.results.LevelupResult;
import mm.adventuro.entities.Abilita;
import mm.adventuro.entities.Creatura;
import mm.adventuro.utils.AdventuroUtils;

class AbilityUpgradeDialog extends Dialog {
    final PartyScreen screen;
    private final Creatura creature;
    /**
     * Button value for which the picker is not reopened after result runs.
     */
    private final long cancelValue;
    /**
     * Upgrade budget. Above 1 it enables the second set of buttons, and it caps their step
     * together with the fixed limit of 5.
     */
    private final int count;

    AbilityUpgradeDialog(PartyScreen partyScreen, String title, Skin skin, Creatura creatura, int i, long j) {
        super(title, skin);
        this.screen = partyScreen;
        creature = creatura;
        count = i;
        cancelValue = j;
    }

    @Override
    protected void result(Object object) {
        // every ability below 1.0 gets its own button value, numbered in order
        long counter = 1;
        // Stays true when no upgrade ran, so any unmatched value other than cancelValue still
        // reopens the picker.
        boolean success = true;
        Abilita[] abilita = creature.getAbilita();
        LevelupResult result;
        int length = abilita.length;
        int i = 0;
        while (i < length) {
            Abilita ability = abilita[i];
            if (ability.getValore() < 1.0f) {
                long next = 1 + counter;
                if (object.equals(Long.valueOf(counter))) {
                    result = this.screen.game.upgradeAbility(creature, ability.getTipo(), 1);
                    success = this.screen.tryLevelUp(creature, result);
                    counter = next;
                    break;
                }
                counter = next;
            }
            i++;
        }
        // The second set continues the numbering. With abilities at 0.5, 0.97 and 1.0, values 1
        // and 2 add one step each, and values 3 and 4 add several.
        if (count > 1) {
            abilita = creature.getAbilita();
            length = abilita.length;
            i = 0;
            while (i < length) {
                Abilita ability = abilita[i];
                if (ability.getValore() < 1.0f) {
                    long next = 1 + counter;
                    if (object.equals(Long.valueOf(counter))) {
                        // Room left before 1.0, in hundredths. For 0.97 this is 3, so with count
                        // 10 the step is min(3, min(5, 10)) = 3.
                        int maxDelta = (int) AdventuroUtils.preciseMultiply(100.0f, AdventuroUtils.preciseSubtract(1.0f, ability.getValore()));
                        result = this.screen.game.upgradeAbility(creature, ability.getTipo(), Math.min(maxDelta, Math.min(5, count)));
                        success = this.screen.tryLevelUp(creature, result);
                        break;
                    }
                    counter = next;
                }
                i++;
            }
        }
        // A failed tryLevelUp or the cancel value leaves the picker closed.
        if (success && !object.equals(Long.valueOf(cancelValue))) {
            this.screen.showAbilityPicker(creature);
        }
    }
}
