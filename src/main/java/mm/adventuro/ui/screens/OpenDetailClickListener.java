/*
 * Click handler for the select button: if a mission is highlighted in the list, it plays the click
 * sound and opens that mission's detail view; with no selection the click does nothing.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.quest.Missione;

class OpenDetailClickListener extends ClickListener {
	final DialogScreen outer;

	OpenDetailClickListener(DialogScreen outer) {
		this.outer = outer;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		if (outer.missionList.getSelected() != null) {
			outer.context.getUiRenderer().playSound("audio/click.mp3");
			outer.showMission(outer.missionList.getSelected());
		}
	}
}
