/*
 * Handles a click in the creature dialog: result receives the Long attached to the clicked button
 * and walks game.getCreatures() with the same 1-based counter to find the matching creature.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import mm.adventuro.entities.Creatura;

class CreaturaChoiceDialog extends Dialog {
    final ChooseCreaturaListener listener;
    CreaturaChoiceDialog(ChooseCreaturaListener listener, String title, Skin skin) {
        super(title, skin);
        this.listener = listener;
    }

    @Override
    protected void result(Object object) {
        long count = 1;
        for (Creatura creatura : listener.partyScreen.game.getCreatures()) {
            // Both sides are boxed Longs, so equals compares values; the extra button's n + 1
            // matches nothing, and a match leads to rebuild only when the game reports that
            // creature as locked.
            if (object.equals(count++)) {
                if (listener.partyScreen.game.isLocked(creatura.getId())) {
                    listener.partyScreen.rebuild();
                }
            }
        }
    }
}
