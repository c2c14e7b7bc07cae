/*
 * Copies a check box's checked state into the tutorial setting; unchecking it also clears the
 * config's shown-tutorial collection.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class TutorialListener extends ClickListener {
	final ConfigScreen owner;

	TutorialListener(ConfigScreen configScreen) {
		owner = configScreen;
	}

	@Override
        public void clicked(InputEvent event, float x, float y) {
            // Throws ClassCastException unless this listener is attached to a CheckBox.
            CheckBox checkBox = (CheckBox) event.getListenerActor();
            owner.config.setTutorial(checkBox.isChecked());
            // Reset the shown tutorials as well
            if (!checkBox.isChecked())
                owner.config.getShownTutorial().clear();
        }
}
