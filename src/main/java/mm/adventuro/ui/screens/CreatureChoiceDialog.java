/*
 * Dialog listing the game's creatures. A chosen button is matched to a creature by position, and
 * then the dialogue options are shown and refreshed.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import mm.adventuro.entities.Creatura;

class CreatureChoiceDialog extends Dialog {

	CreatureChoiceDialog(DialogoScreen screen, String title, Skin skin) {
		super(title, skin);
		this.outer = screen;
	}

	@Override
	protected void result(Object object) {
		// button results are numbered from 1 in the order of the creatures
		long c = 1;

		// c counts from 1 in getCreatures order, matching the Long button values. For example,
		// result 3L matches the third creature. After the loop, showOptions is set and options
		// refresh now or via pendingRefresh.
		for (Creatura creature : outer.game.getCreatures()) {
			if (object.equals(c)) {
				outer.game.isLocked(creature.getId());
				break;
			}

			c++;
		}

		outer.showOptions = true;

		if (outer.game.isInDialogue()) {
			outer.refreshOptions();
		} else {
			outer.pendingRefresh = true;
		}
	}

	final DialogoScreen outer;
}
