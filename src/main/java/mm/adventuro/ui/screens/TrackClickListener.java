/*
 * Click handler for the track checkbox: it reads the checkbox's current state, then either makes
 * the selected mission the active quest or clears the active quest with null.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.quest.Missione;

class TrackClickListener extends ClickListener {
	final DialogScreen outer;

	TrackClickListener(DialogScreen outer) {
		this.outer = outer;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		outer.context.getUiRenderer().playSound("audio/click.mp3");
		if (outer.trackCheckBox.isChecked()) {
			// The detail view is opened from the list's selected item, so the selection here is
			// the mission being shown.
			outer.game.setActiveQuestId(outer.missionList.getSelected().getId());
		}
		else {
			outer.game.setActiveQuestId((String)null);
		}
	}
}
