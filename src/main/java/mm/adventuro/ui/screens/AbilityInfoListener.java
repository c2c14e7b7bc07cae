/*
 * Click handler that, only while the PartyScreen's projecting flag is set, lists every ability of
 * one creature in a single dialog titled with message PartyScreen.50. The text comes from the
 * static name and description tables in AdventuroGame, both keyed by each ability's getTipo value.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.entities.Abilita;
import mm.adventuro.entities.Creatura;
import mm.adventuro.ui.camera.ObjectSink;

class AbilityInfoListener extends ClickListener {
    final PartyScreen screen;
    private final Creatura creature;

    AbilityInfoListener(PartyScreen partyScreen, Creatura creatura) {
        this.screen = partyScreen;
        creature = creatura;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (screen.projecting) {
            screen.context.getUiRenderer().playSound("audio/click.mp3");
            // Starts empty so the first entry gets no leading separator. Two abilities yield
            // "NameA\nDescA\n\nNameB\nDescB", and a creature with no abilities shows an empty
            // body.
            String abilityText = "";
            Abilita[] abilita = creature.getAbilita();
            int i = 0;
            int length = abilita.length;
            while (i < length) {
                Abilita ability = abilita[i];
                abilityText = new StringBuilder(String.valueOf(abilityText)).append(abilityText.length() > 0 ? "\n\n" : "").append(AdventuroGame.abilityNames.get(ability.getTipo())).append("\n").append(AdventuroGame.abilityDescriptions.get(ability.getTipo())).toString();
                i++;
            }
            screen.showDialog(Messages.getMessage("PartyScreen.50"), abilityText, (ObjectSink) null);
        }
    }
}
