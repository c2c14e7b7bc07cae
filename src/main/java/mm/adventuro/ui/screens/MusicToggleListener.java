/*
 * Copies a check box's checked state into the music setting, then asks the UI renderer to update
 * the music volume.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class MusicToggleListener extends ClickListener {
	final ConfigScreen owner;

	MusicToggleListener(ConfigScreen configScreen) {
		owner = configScreen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		CheckBox checkBox = (CheckBox) event.getListenerActor();
		owner.config.setMusica(checkBox.isChecked());
		// Runs after setMusica so the renderer reads the new on/off value.
		owner.context.getUiRenderer().updateMusicVolume();
	}
}
