/*
 * Copies a check box's checked state into the combat-names flag of the owning config screen's
 * config.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class CombatNamesListener extends ClickListener {
	final ConfigScreen owner;

	CombatNamesListener(ConfigScreen configScreen) {
		owner = configScreen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		// Throws ClassCastException unless this listener is attached to a CheckBox.
		CheckBox checkBox = (CheckBox) event.getListenerActor();
		owner.config.setNomiCombat(checkBox.isChecked());
	}
}
